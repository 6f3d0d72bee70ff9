package com.caltarex.gallery.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Photo
import androidx.compose.material.icons.outlined.Search
import androidx.compose.ui.graphics.vector.ImageVector
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Sealed class representing every screen (navigation destination) in the app.
 *
 * @property route     The NavHost route string (may contain path placeholders).
 * @property title     Human-readable label.
 * @property selectedIcon   Icon to show when this destination is selected.
 * @property unselectedIcon Icon to show when this destination is NOT selected.
 */
sealed class Screen(
    val route: String,
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    // === Main bottom-nav tabs ===

    /** Main photo grid. Bottom nav tab 0. */
    object Photos : Screen(
        route = "photos",
        title = "Photos",
        selectedIcon = Icons.Filled.Photo,
        unselectedIcon = Icons.Outlined.Photo
    )

    /** Album list. Bottom nav tab 1. */
    object Albums : Screen(
        route = "albums",
        title = "Albums",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    )

    /** Memories. Bottom nav tab 2. */
    object Memories : Screen(
        route = "memories",
        title = "Memories",
        selectedIcon = Icons.Filled.AutoAwesome,
        unselectedIcon = Icons.Outlined.AutoAwesome
    )

    /** Search. Bottom nav tab 3. */
    object Search : Screen(
        route = "search",
        title = "Search",
        selectedIcon = Icons.Filled.Search,
        unselectedIcon = Icons.Outlined.Search
    )

    // === Secondary destinations ===

    /**
     * Viewer for a single media item.
     * @param mediaId   The id of the item to display.
     * @param source    Where navigation started.
     * @param albumName  Optional album context; URL-encoded, empty when absent.
     */
    object Viewer : Screen(
        route = "viewer/{mediaId}?source={source}&albumName={albumName}",
        title = "Viewer",
        selectedIcon = Icons.Filled.Photo,
        unselectedIcon = Icons.Outlined.Photo
    ) {
        /**
         * Fills the route pattern. The default source equals Photos.route.
         */
        fun createRoute(
            mediaId: String,
            source: String = "photos",
            albumName: String? = null
        ): String {
            // Null and empty albumName give the same route, "albumName=", so the receiving screen
            // cannot tell them apart.
            val encodedAlbum = if (albumName != null) {
                // URLEncoder uses form encoding, so spaces become '+' and '/', '&' and '?' are
                // escaped. StandardCharsets.UTF_8.toString() yields "UTF-8", a charset every JVM
                // supports.
                URLEncoder.encode(albumName, StandardCharsets.UTF_8.toString())
            } else ""
            // mediaId and source go in unencoded, so they must not contain '/', '?' or '&' or the
            // route will not match its pattern. Example: createRoute("42", albumName = "My Trip")
            // gives "viewer/42?source=photos&albumName=My+Trip".
            return "viewer/$mediaId?source=$source&albumName=$encodedAlbum"
        }
    }

    /** Editor screen for a single media item. */
    object Editor : Screen(
        route = "editor/{mediaId}",
        title = "Editor",
        selectedIcon = Icons.Filled.Photo,
        unselectedIcon = Icons.Outlined.Photo
    ) {
        /**
         * mediaId is not encoded here, so it must already be a single path segment.
         */
        fun createRoute(mediaId: String): String = "editor/$mediaId"
    }

    /** Favorites. */
    object Favorites : Screen(
        route = "favorites",
        title = "Favorites",
        selectedIcon = Icons.Filled.Favorite,
        unselectedIcon = Icons.Outlined.FavoriteBorder
    )

    /** People & faces. */
    object People : Screen(
        route = "people",
        title = "People & Faces",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    )

    /** Individual person detail. */
    object PersonDetail : Screen(
        route = "person_detail/{personId}",
        title = "Person",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    ) {
        fun createRoute(personId: String): String {
            // Encoding keeps an id containing '/' as one path segment, so "a/b" becomes
            // "person_detail/a%2Fb".
            val encoded = URLEncoder.encode(personId, StandardCharsets.UTF_8.toString())
            return "person_detail/$encoded"
        }
    }

    /** Places. */
    object Places : Screen(
        route = "places",
        title = "Places",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    )

    /** Viewer for a single memory. */
    object MemoryViewer : Screen(
        route = "memory_viewer/{memoryId}",
        title = "Memory",
        selectedIcon = Icons.Filled.AutoAwesome,
        unselectedIcon = Icons.Outlined.AutoAwesome
    ) {
        fun createRoute(memoryId: String): String {
            // Encoded for the same reason as person ids, so an id with '/' or '?' still matches
            // "{memoryId}".
            val encoded = URLEncoder.encode(memoryId, StandardCharsets.UTF_8.toString())
            return "memory_viewer/$encoded"
        }
    }

    /** Trash. */
    object Trash : Screen(
        route = "trash",
        title = "Trash",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    )
    /** Settings screen. */
    object Settings : Screen(
        route = "settings",
        title = "Settings",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    )

    /** Private Vault. */
    object PrivateVault : Screen(
        route = "private_vault",
        title = "Private Vault",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    )

    /** Onboarding flow. */
    object Onboarding : Screen(
        route = "onboarding",
        title = "Onboarding",
        selectedIcon = Icons.Filled.Photo,
        unselectedIcon = Icons.Outlined.Photo
    )

    /** Storage dashboard. */
    object StorageDashboard : Screen(
        route = "storage_dashboard",
        title = "Storage",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    )

    /** Find duplicate media files. */
    object DuplicateFinder : Screen(
        route = "duplicate_finder",
        title = "Duplicates",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    )

    /** Find large files. */
    object LargeFiles : Screen(
        route = "large_files",
        title = "Large Files",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    )

    /** Smart cleanup. */
    object SmartCleanup : Screen(
        route = "smart_cleanup",
        title = "Smart Cleanup",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    )

    /** Similar photos finder. */
    object SimilarPhotos : Screen(
        route = "similar_photos",
        title = "Similar Photos",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    )

    /** Album detail screen showing items in a specific album. */
    object AlbumDetail : Screen(
        route = "album_detail/{albumName}",
        title = "Album",
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder
    ) {
        fun createRoute(albumName: String): String {
            // "My Trip" becomes "album_detail/My+Trip". Spaces turn into '+' because URLEncoder
            // uses form encoding.
            val encoded = URLEncoder.encode(albumName, StandardCharsets.UTF_8.toString())
            return "album_detail/$encoded"
        }
    }

    /**
     * List order sets each tab's index, so the "tab N" notes above must match it. No other screen
     * appears in the bottom navigation.
     */
    companion object {
        /** Bottom navigation destinations in display order. */
        val bottomNavTabs: List<Screen> = listOf(Photos, Albums, Memories, Search)
    }
}

/*
 * Builds the app's navigation host. It registers one destination per Screen route and hands each
 * one the shared view model, the nav controller, the context and only the State holders that
 * screen needs. Both activity-result launchers and every State holder come from the caller, so
 * this function only routes them and keeps no state of its own. Routes that take arguments declare
 * them through the private builders at the bottom, which set the type to string and give source a
 * default. Cleanup, large-file and people routes are added by two grouped builders, so those
 * screens are registered outside this block.
 */
package com.caltarex.gallery.ui.navigation

import android.content.Intent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.util.PermissionStatus

/**
 * Values are passed as State holders rather than read here, so each destination reads .value
 * itself. A change then recomposes the screens that read it rather than this whole graph.
 */
@Composable
fun NavGraphContent(
    navController: NavHostController,
    startDestination: String,
    showBottomBar: Boolean,
    viewModel: MainViewModel,
    context: android.content.Context,
    mediaTimeline: androidx.compose.runtime.State<List<MediaItem>>,
    mediaSections: androidx.compose.runtime.State<List<com.caltarex.gallery.data.model.DateSection>>,
    userName: androidx.compose.runtime.State<String>,
    permissionStatus: androidx.compose.runtime.State<PermissionStatus>,
    permissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    filterType: androidx.compose.runtime.State<com.caltarex.gallery.data.model.MediaFilterType>,
    selectedIds: androidx.compose.runtime.State<Set<String>>,
    isSelectionMode: androidx.compose.runtime.State<Boolean>,
    currentColumns: androidx.compose.runtime.State<com.caltarex.gallery.data.model.GridColumns>,
    memories: androidx.compose.runtime.State<List<com.caltarex.gallery.data.model.MemoryCollection>>,
    cameraLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Intent, androidx.activity.result.ActivityResult>,
    albums: androidx.compose.runtime.State<List<com.caltarex.gallery.data.model.Album>>,
    customAlbums: androidx.compose.runtime.State<List<com.caltarex.gallery.data.model.CustomAlbum>>,
    favorites: androidx.compose.runtime.State<List<MediaItem>>,
    searchQuery: androidx.compose.runtime.State<String>,
    searchResults: androidx.compose.runtime.State<List<MediaItem>>,
    recentSearches: androidx.compose.runtime.State<List<String>>,
    trashItems: androidx.compose.runtime.State<List<MediaItem>>,
    currentTheme: androidx.compose.runtime.State<com.caltarex.gallery.data.model.ThemeMode>,
    showVideos: androidx.compose.runtime.State<Boolean>,
    memoriesEnabled: androidx.compose.runtime.State<Boolean>,
    timelineEnabled: androidx.compose.runtime.State<Boolean>,
    cleanupMetrics: androidx.compose.runtime.State<com.caltarex.gallery.data.model.CleanupMetrics>,
    storageBreakdown: androidx.compose.runtime.State<com.caltarex.gallery.data.model.StorageBreakdown>,
    duplicateGroups: androidx.compose.runtime.State<List<com.caltarex.gallery.data.model.DuplicateGroup>>,
    similarPhotoGroups: androidx.compose.runtime.State<List<com.caltarex.gallery.data.model.SimilarPhotoGroup>>,
    largeFiles: androidx.compose.runtime.State<List<MediaItem>>,
    peopleGroups: androidx.compose.runtime.State<List<com.caltarex.gallery.data.model.PersonGroup>>,
    vaultItems: androidx.compose.runtime.State<List<MediaItem>>,
    locationGroups: androidx.compose.runtime.State<List<com.caltarex.gallery.ui.screens.places.LocationGroup>>,
    paddingValues: PaddingValues,
) {
    // Only the bottom inset is applied. Without the bottom bar the host extends to the bottom
    // edge, and top or side insets are never applied here.
    val bottomPadding = if (showBottomBar) paddingValues.calculateBottomPadding() else 0.dp
    // No transitions are passed, so this host uses the Navigation library's default animations,
    // unlike NavGraph in StandaloneNavGraph.kt, which sets its own slides and fades.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = bottomPadding),
    ) {
        // In each destination, this is the AnimatedContentScope and it is the NavBackStackEntry.
        // Every destination gets both so it can read its own route arguments from the entry.
        composable(Screen.Onboarding.route) { OnboardingDestination(viewModel, context, navController, this, it) }

        // Photos is the only destination given the permission and camera launchers. Both are
        // registered by the caller, so their results arrive in callbacks the caller owns.
        composable(Screen.Photos.route) {
            // Photos receives more holders than any other destination because its screen shows the
            // timeline, its date sections, memories, filters and selection together, and it can
            // add items to custom albums.
            PhotosDestination(permissionLauncher, viewModel, navController, mediaTimeline, selectedIds, context, cameraLauncher, mediaSections, userName, permissionStatus, filterType, isSelectionMode, currentColumns, memories, customAlbums, this, it)
        }

        // The same AlbumsDestination call also appears in NavGraph, so both hosts show the albums
        // list the same way.
        composable(Screen.Albums.route) { AlbumsDestination(navController, viewModel, albums, customAlbums, this, it) }

        // The argument name must match the placeholder in the AlbumDetail route string, or the
        // entry will not hold the value.
        composable(Screen.AlbumDetail.route, arguments = listOf(navArgument("albumName", builder = ::albumNameArgument))) {
            // The entry passed last carries albumName. customAlbums is passed alongside the
            // selection and column holders that the screen shares with Photos.
            AlbumDetailDestination(viewModel, navController, selectedIds, context, customAlbums, isSelectionMode, currentColumns, this, it)
        }

        // Favorites takes the same selection holders, context and column holder as Photos, and its
        // item list comes from favorites.
        composable(Screen.Favorites.route) { FavoritesDestination(navController, viewModel, favorites, selectedIds, context, isSelectionMode, currentColumns, this, it) }

        // Memories gets only the memories list; each memory opens in MemoryViewer with its id in
        // the route.
        composable(Screen.Memories.route) { MemoriesDestination(navController, viewModel, memories, this, it) }

        // searchQuery and recentSearches are passed only to Search, which also shares the
        // selection and column holders.
        composable(Screen.Search.route) { SearchDestination(viewModel, navController, searchResults, selectedIds, context, searchQuery, recentSearches, isSelectionMode, currentColumns, this, it) }

        // Each argument name must match a placeholder in the Viewer route string. Only source has
        // a default, so mediaId and albumName have to be supplied when navigating here.
        composable(Screen.Viewer.route, arguments = listOf(
            navArgument("mediaId", builder = ::mediaIdArgument),
            navArgument("source", builder = ::sourceArgument),
            navArgument("albumName", builder = ::albumNameArgument),
        )) {
            // Viewer is given the favorites, search-result and timeline lists together with the
            // entry that holds mediaId, source and albumName.
            ViewerDestination(viewModel, navController, favorites, searchResults, mediaTimeline, this, it)
        }

        // Only mediaId is declared, so an Editor route carries no source or albumName.
        composable(Screen.Editor.route, arguments = listOf(navArgument("mediaId", builder = ::mediaIdArgument))) {
            // Editor receives the timeline, favorites and search results, the same three lists
            // Viewer gets but in a different order.
            EditorDestination(navController, viewModel, mediaTimeline, favorites, searchResults, this, it)
        }

        // Trash gets its own item list but the same shared selection holders as Photos. Selecting
        // here therefore changes the one selection set kept in the view model.
        composable(Screen.Trash.route) { TrashDestination(navController, viewModel, trashItems, selectedIds, isSelectionMode, currentColumns, this, it) }
        // Settings gets six holders, one per setting it shows, and reads each value itself.
        composable(Screen.Settings.route) { SettingsDestination(viewModel, navController, userName, currentTheme, currentColumns, showVideos, memoriesEnabled, timelineEnabled, this, it) }

        // Smart cleanup, storage dashboard, duplicate finder and similar photos
        cleanupDestinations(navController, viewModel, storageBreakdown, duplicateGroups, similarPhotoGroups, cleanupMetrics)

        // Large files, people and person detail (personId is required there, and peopleGroups is
        // passed so the screen can look up the matching group).
        largeFilesAndPeopleDestinations(navController, viewModel, context, largeFiles, peopleGroups, selectedIds, isSelectionMode, currentColumns)

        // PrivateVault is given the timeline as well as vaultItems.
        composable(Screen.PrivateVault.route) { PrivateVaultDestination(navController, viewModel, vaultItems, mediaTimeline, this, it) }

        // Places needs no view model, only the location groups and the controller.
        composable(Screen.Places.route) { PlacesDestination(navController, locationGroups, this, it) }
        // memoryId is required. MemoryViewer receives the whole memories list rather than a single
        // memory.
        composable(Screen.MemoryViewer.route, arguments = listOf(navArgument("memoryId", builder = ::memoryIdArgument))) {
            // memoryId reaches MemoryViewerDestination through the entry passed last.
            MemoryViewerDestination(navController, memories, this, it)
        }
    }
}

// Navigation argument builders
private fun mediaIdArgument(builder: NavArgumentBuilder) {
    // Not nullable and without a default, so both Viewer and Editor must be given a mediaId.
    builder.type = NavType.StringType
}

/**
 * The default makes source optional. A Viewer route that leaves it out resolves to "photos".
 */
private fun sourceArgument(builder: NavArgumentBuilder) {
    // StringType makes the argument a non-nullable String in the entry's arguments.
    builder.type = NavType.StringType
    // A non-null default turns source into an optional argument. mediaId and albumName have no
    // default and stay required.
    builder.defaultValue = "photos"
}

/**
 * Shared by AlbumDetail and Viewer, so both see the same argument type. There is no default and it
 * is not nullable, so a route without albumName does not resolve.
 */
private fun albumNameArgument(builder: NavArgumentBuilder) {
    builder.type = NavType.StringType
}

/**
 * Declares personId as a required, non-nullable string, the same shape as mediaIdArgument.
 */
private fun personIdArgument(builder: NavArgumentBuilder) {
    builder.type = NavType.StringType
}

/**
 * memoryId is required in the same way, so a MemoryViewer route without it does not resolve.
 */
private fun memoryIdArgument(builder: NavArgumentBuilder) {
    builder.type = NavType.StringType
}

/*
 * Builds the navigation destinations for the private vault, places and a single memory, plus the
 * callbacks the person detail destination uses and a helper that sends media to other apps. Each
 * internal Destination function only forwards to a private content function. That function reads
 * the current value of the State lists it is given and passes plain lists and remembered callbacks
 * to its screen. Item taps navigate to the viewer route with a source string ("photos" or
 * "vault"), which decides the list the viewer pages through. Back and delete actions pop the back
 * stack. sharePersonSelection filters the selection and hands it to shareMultipleMedia, which
 * picks a single or multiple send intent by item count.
 */
package com.caltarex.gallery.ui.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.model.MemoryCollection
import com.caltarex.gallery.data.model.PersonGroup
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.screens.places.LocationGroup

private fun NavGraphBuilder.stringNavArgument(builder: NavArgumentBuilder) {
    builder.type = NavType.StringType
}

// Actions of the person detail destination
internal fun openPersonMediaItem(navController: NavHostController, item: MediaItem) {
    // Passes "photos" as the source, which mediaViewerEntry reads through its default branch. The
    // viewer therefore pages through the timeline list, not only this person's media.
    navController.navigate(Screen.Viewer.createRoute(item.id, "photos"))
}

internal fun togglePersonMediaSelection(viewModel: MainViewModel, item: MediaItem) {
    viewModel.toggleSelection(item.id)
}

internal fun selectAllPersonMedia(viewModel: MainViewModel, personMedia: List<MediaItem>) {
    viewModel.selectAll(personMedia)
}

// Shares only the person's media items that are currently selected
internal fun sharePersonSelection(context: Context, personMedia: List<MediaItem>, selectedIds: State<Set<String>>) {
    // Only ids belonging to this person are shared, even if other items are selected. The
    // selection is read when sharing happens.
    val selected = personMedia.filter { selectedIds.value.contains(it.id) }
    // An empty result, for example when none of this person's items are selected, reaches
    // shareMultipleMedia and returns there without a chooser.
    shareMultipleMedia(context, selected)
}

internal fun removePersonMedia(viewModel: MainViewModel, person: PersonGroup, ids: List<String>) {
    viewModel.removeMediaFromPerson(person.id, ids)
}

internal fun renamePerson(viewModel: MainViewModel, person: PersonGroup, newName: String) {
    viewModel.renamePerson(person.id, newName)
}

internal fun deletePersonAndGoBack(viewModel: MainViewModel, person: PersonGroup, navController: NavHostController) {
    viewModel.deletePerson(person.id)
    // Leaves the detail screen of the person that was just deleted.
    navController.popBackStack()
}

@Composable
private fun NavGraphBuilder.privateVaultContent(
    navController: NavHostController,
    viewModel: MainViewModel,
    vaultItems: State<List<MediaItem>>,
    mediaTimeline: State<List<MediaItem>>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // Reading .value during composition subscribes to both lists, so a change to either recomposes
    // the vault screen with fresh lists.
    val vaultItemsList = vaultItems.value
    val galleryItemsList = mediaTimeline.value
    // The remembered lambdas keep their identity across recompositions. The trailing Unit makes
    // them return Unit, since popBackStack returns a Boolean.
    val vaultOnBack = remember(navController) { { navController.popBackStack(); Unit } }
    val onAddToVault = remember(viewModel) { { ids: Set<String> -> viewModel.addToVault(ids); Unit } }
    val onRemoveFromVault = remember(viewModel) { { ids: Set<String> -> viewModel.removeFromVault(ids); Unit } }
    // The "vault" source makes mediaViewerEntry read viewModel.vaultItems, so swiping in the
    // viewer stays inside the vault.
    val onVaultItemClick = remember(navController) { { item: MediaItem -> navController.navigate(Screen.Viewer.createRoute(item.id, "vault")); Unit } }

    com.caltarex.gallery.ui.screens.vault.PrivateVaultScreen(
        vaultItems = vaultItemsList,
        galleryItems = galleryItemsList,
        onBack = vaultOnBack,
        onAddToVault = onAddToVault,
        onRemoveFromVault = onRemoveFromVault,
        onItemClick = onVaultItemClick
    )
}

@Composable
private fun NavGraphBuilder.placesContent(
    navController: NavHostController,
    locationGroups: State<List<LocationGroup>>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    val locationGroupsList = locationGroups.value
    val placesOnBack = remember(navController) { { navController.popBackStack(); Unit } }
    // The album detail route receives the place's location name as its argument.
    val onPlaceClick = remember(navController) { { group: LocationGroup -> navController.navigate(Screen.AlbumDetail.createRoute(group.locationName)); Unit } }

    com.caltarex.gallery.ui.screens.places.PlacesScreen(
        locationGroups = locationGroupsList,
        onBack = placesOnBack,
        onPlaceClick = onPlaceClick
    )
}

@Composable
private fun NavGraphBuilder.memoryContent(
    navController: NavHostController,
    memories: State<List<MemoryCollection>>,
    scope: AnimatedContentScope,
    backStackEntry: NavBackStackEntry
) {
    // A missing argument falls back to an empty id instead of throwing.
    val rawMemoryId = backStackEntry.arguments?.getString("memoryId") ?: ""
    // Route arguments may arrive percent-encoded. A malformed escape makes decode throw, and the
    // raw value is then used as-is. Decoding also turns "+" into a space.
    val memoryId = try { java.net.URLDecoder.decode(rawMemoryId, java.nio.charset.StandardCharsets.UTF_8.toString()) } catch (e: Exception) { rawMemoryId }
    val memoryList = memories.value
    // find returns the first memory with that id, or null, which takes the else branch and pops.
    val selectedMemory = memoryList.find { it.id == memoryId }
    
    if (selectedMemory != null) {
        // These are remembered inside the if, so they belong to this branch and are created again
        // if the branch leaves composition and comes back.
        val memoryOnBack = remember(navController) { { navController.popBackStack(); Unit } }
        // As with the person action, source "photos" makes the viewer show the timeline, not only
        // this memory's items.
        val onMemoryItemClick = remember(navController) { { item: MediaItem -> navController.navigate(Screen.Viewer.createRoute(item.id, "photos")); Unit } }

        com.caltarex.gallery.ui.screens.memories.MemoryViewerScreen(
            memory = selectedMemory,
            onBack = memoryOnBack,
            onItemClick = onMemoryItemClick
        )
    } else {
        // Pops as a side effect rather than during composition. Keyed on Unit, it runs once while
        // this branch stays composed. An empty memories list also lands here and pops immediately.
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
    }
}

internal fun shareMultipleMedia(context: Context, items: List<MediaItem>) {
    // An empty selection returns without opening a chooser.
    if (items.isEmpty()) return
    
    try {
        if (items.size == 1) {
            val item = items.first()
            val uri = Uri.parse(item.uri)
            val mimeType = if (item.type == MediaType.VIDEO) "video/*" else "image/*"
            
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = mimeType
                putExtra(Intent.EXTRA_STREAM, uri)
                // This lets the receiving app read content URIs it could not otherwise open.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(shareIntent, "Share ${item.filename}"))
        } else {
            // putParcelableArrayListExtra requires an ArrayList, so the mapped list is copied into
            // one.
            val uris = ArrayList(items.map { Uri.parse(it.uri) })
            
            val hasVideo = items.any { it.type == MediaType.VIDEO }
            val hasImage = items.any { it.type == MediaType.IMAGE }
            
            val mimeType = if (hasVideo && !hasImage) {
                "video/*"
            } else if (!hasVideo && hasImage) {
                "image/*"
            } else {
                "*/*" // Mixed or other media types
            }
            
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                type = mimeType
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(shareIntent, "Share ${items.size} items"))
        }
    } catch (e: Exception) {
        // Any exception from building or starting the intent is printed and swallowed. Callers get
        // no error, and no chooser opens.
        e.printStackTrace()
    }
}

/**
 * Entry point for the vault route. All arguments, including scope and entry, are forwarded
 * unchanged.
 */
@Composable
internal fun NavGraphBuilder.PrivateVaultDestination(
    navController: NavHostController,
    viewModel: MainViewModel,
    vaultItems: State<List<MediaItem>>,
    mediaTimeline: State<List<MediaItem>>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) = privateVaultContent(navController, viewModel, vaultItems, mediaTimeline, scope, entry)

/**
 * Entry point for the places route, forwarding unchanged to placesContent.
 */
@Composable
internal fun NavGraphBuilder.PlacesDestination(
    navController: NavHostController,
    locationGroups: State<List<LocationGroup>>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) = placesContent(navController, locationGroups, scope, entry)

/**
 * Entry point for a single memory. The memory id comes from the entry's arguments inside
 * memoryContent.
 */
@Composable
internal fun NavGraphBuilder.MemoryViewerDestination(
    navController: NavHostController,
    memories: State<List<MemoryCollection>>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) = memoryContent(navController, memories, scope, entry)

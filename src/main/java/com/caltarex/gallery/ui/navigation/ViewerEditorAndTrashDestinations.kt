/*
 * Builds the viewer, editor and trash destinations from the view model and the shared media lists.
 * The viewer reads a media id, a source and an album name from the back-stack arguments, picks one
 * list by source and opens at that item's position. Its edit action navigates to the editor with
 * only the item id. The editor looks that id up in three lists and pops when none of them holds
 * it, while saving refreshes media and returns. Trash passes every screen event straight to a
 * view-model call. Each internal Destination only calls its private entry function on the given
 * AnimatedContentScope.
 */
package com.caltarex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.screens.editor.PhotoEditorScreen
import com.caltarex.gallery.ui.screens.trash.TrashScreen
import com.caltarex.gallery.ui.screens.viewer.MediaViewerScreen
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * Declares a nav argument as a plain string.
 */
private fun navArgumentStringType(builder: NavArgumentBuilder) {
    builder.type = NavType.StringType
}

@Composable
private fun AnimatedContentScope.mediaViewerEntry(
    navController: NavHostController,
    viewModel: MainViewModel,
    backStackEntry: NavBackStackEntry,
    timelineState: State<List<MediaItem>>,
    favoritesState: State<List<MediaItem>>,
    searchResultsState: State<List<MediaItem>>
) {
    val mediaId = backStackEntry.arguments?.getString("mediaId") ?: ""
    // Any source other than favorites, search, album or vault, including this default, reads the
    // timeline list.
    val source = backStackEntry.arguments?.getString("source") ?: "photos"
    val albumNameRaw = backStackEntry.arguments?.getString("albumName") ?: ""
    // Album names arrive URL-encoded; fall back to the raw value if decoding fails.
    val albumName = try {
        URLDecoder.decode(albumNameRaw, StandardCharsets.UTF_8.toString())
    } catch (_: Exception) {
        albumNameRaw
    }

    // This collects on every source, not only "album". It starts empty, so an album viewer first
    // composes with no items.
    val albumItemsState = viewModel.getAlbumMedia(albumName).collectAsState(initial = emptyList())
    // collectAsState() is called here without an initial value, so vaultItems has to be a
    // StateFlow that already holds a current value.
    val vaultItemsState = viewModel.vaultItems.collectAsState()
    // Example: source "vault" with an id matching the third vault item gives items as the vault
    // list, and startIndex below becomes 2.
    val items = when (source) {
        "favorites" -> favoritesState.value
        "search" -> searchResultsState.value
        "album" -> albumItemsState.value
        "vault" -> vaultItemsState.value
        else -> timelineState.value
    }
    // indexOfFirst gives -1 when the id is absent, for example while the album flow still shows
    // its initial empty list, so coercing to 0 opens the first item instead.
    val startIndex = items.indexOfFirst { it.id == mediaId }.coerceAtLeast(0)
    // These callbacks are plain lambdas, created again on each recomposition, unlike the
    // remembered ones in the vault and places contents.
    MediaViewerScreen(
        items = items,
        startIndex = startIndex,
        onBack = { navController.popBackStack() },
        onToggleFavorite = { id -> viewModel.toggleFavorite(id) },
        onDelete = { id -> viewModel.deleteSingle(id) },
        onEdit = { item -> navController.navigate(Screen.Editor.createRoute(item.id)) }
    )
}

@Composable
private fun AnimatedContentScope.photoEditorEntry(
    navController: NavHostController,
    viewModel: MainViewModel,
    backStackEntry: NavBackStackEntry,
    timelineState: State<List<MediaItem>>,
    favoritesState: State<List<MediaItem>>,
    searchResultsState: State<List<MediaItem>>
) {
    val mediaId = backStackEntry.arguments?.getString("mediaId") ?: ""
    // The first match wins, checked in order: timeline, favorites, then search results.
    val media = timelineState.value.find { it.id == mediaId }
        ?: favoritesState.value.find { it.id == mediaId }
        ?: searchResultsState.value.find { it.id == mediaId }
    // An id that is in none of the three lists leads to the pop below, so the editor closes as
    // soon as it opens.
    if (media != null) {
        // Saving refreshes media before popping, so the previous screen can show the edited item.
        PhotoEditorScreen(
            media = media,
            onBack = { navController.popBackStack() },
            onSave = {
                viewModel.refreshMedia()
                navController.popBackStack()
            }
        )
    } else {
        // Popping is a side effect, so it runs after composition rather than during it. Keyed on
        // Unit, it fires once each time this branch enters composition.
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
    }
}

@Composable
private fun AnimatedContentScope.trashEntry(
    navController: NavHostController,
    viewModel: MainViewModel,
    trashItemsState: State<List<MediaItem>>,
    selectedIdsState: State<Set<String>>,
    isSelectionModeState: State<Boolean>,
    currentColumnsState: State<GridColumns>,
) {
    TrashScreen(
        trashItems = trashItemsState.value,
        selectedIds = selectedIdsState.value,
        isSelectionMode = isSelectionModeState.value,
        currentColumns = currentColumnsState.value,
        onBack = { navController.popBackStack() },
        onRestore = { item -> viewModel.restoreSingle(item.id) },
        onDeleteForever = { item -> viewModel.deleteTrashItem(item) },
        onToggleSelection = { id -> viewModel.toggleSelection(id) },
        onSelectAll = { viewModel.selectAll(trashItemsState.value) },
        onRestoreSelected = { viewModel.restoreSelected() },
        onDeleteSelected = { viewModel.permanentlyDeleteSelected() },
        onEmptyTrash = { viewModel.emptyTrash() },
        onClearSelection = { viewModel.clearSelection() }
    )
}

/**
 * Parameters arrive as favorites, search, timeline. The call reorders them to mediaViewerEntry's
 * timeline, favorites, search order. Mixing up two of them would show the wrong list for a source
 * without any error.
 */
@Composable
internal fun ViewerDestination(
    viewModel: MainViewModel,
    navController: NavHostController,
    favorites: State<List<MediaItem>>,
    searchResults: State<List<MediaItem>>,
    mediaTimeline: State<List<MediaItem>>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) = scope.mediaViewerEntry(navController, viewModel, entry, mediaTimeline, favorites, searchResults)

/**
 * Parameters arrive in the same timeline, favorites, search order that photoEditorEntry uses for
 * its lookup.
 */
@Composable
internal fun EditorDestination(
    navController: NavHostController,
    viewModel: MainViewModel,
    mediaTimeline: State<List<MediaItem>>,
    favorites: State<List<MediaItem>>,
    searchResults: State<List<MediaItem>>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) = scope.photoEditorEntry(navController, viewModel, entry, mediaTimeline, favorites, searchResults)

/**
 * Forwards all four states to trashEntry, which reads their values during composition so any
 * change recomposes the trash screen.
 */
@Composable
internal fun TrashDestination(
    navController: NavHostController,
    viewModel: MainViewModel,
    trashItems: State<List<MediaItem>>,
    selectedIds: State<Set<String>>,
    isSelectionMode: State<Boolean>,
    currentColumns: State<GridColumns>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) = scope.trashEntry(navController, viewModel, trashItems, selectedIds, isSelectionMode, currentColumns)

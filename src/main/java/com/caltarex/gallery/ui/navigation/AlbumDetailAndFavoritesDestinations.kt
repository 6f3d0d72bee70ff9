/*
 * Builds the album detail and favorites destinations from State holders passed in by the
 * navigation host. Their values become screen parameters, and their actions become view model
 * calls, navigation or sharing. Values read during composition make each destination recompose
 * when a state changes, while the select-all and share lambdas re-read the states when they run.
 * Items open the viewer route with a source label and, for albums, the album name. The two
 * Destination functions only forward their parameters to these scope extensions.
 */
package com.caltarex.gallery.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavHostController
import com.caltarex.gallery.data.model.CustomAlbum
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.screens.albums.AlbumDetailScreen
import com.caltarex.gallery.ui.screens.favorites.FavoritesScreen
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

/**
 * Renders the album detail destination from the album name carried in the back stack entry's
 * arguments.
 */
@Composable
fun AnimatedContentScope.albumDetailContent(
    viewModel: MainViewModel,
    navController: NavHostController,
    selectedIdsState: State<Set<String>>,
    context: Context,
    customAlbumsState: State<List<CustomAlbum>>,
    isSelectionModeState: State<Boolean>,
    currentColumnsState: State<GridColumns>,
    backStackEntry: androidx.navigation.NavBackStackEntry
) {
    // A missing argument becomes an empty name and is still looked up and shown.
    val encodedName = backStackEntry.arguments?.getString("albumName") ?: ""
    // The album name arrives URL-encoded; keep the raw value if decoding fails.
    val albumName = try {
        // URLDecoder also turns '+' into a space, so a name must be encoded with '+' escaped to
        // survive.
        URLDecoder.decode(encodedName, StandardCharsets.UTF_8.toString())
    } catch (e: Exception) {
        // For example "%zz" is a malformed escape, so URLDecoder throws and the album is looked up
        // as "%zz".
        encodedName
    }
    // Shows an empty grid until the album's flow first emits.
    val albumItemsState = viewModel.getAlbumMedia(albumName).collectAsState(emptyList())
    // Matches ignoring case and takes the first hit; with no match, null is passed for the
    // remove-from-album action.
    val customAlbum = customAlbumsValue(customAlbumsState).firstOrNull { it.name.equals(albumName, ignoreCase = true) }
    // These reads happen during composition, so new album media, a changed selection, mode or
    // column count each recompose this destination.
    val albumItems = albumItemsOf(albumItemsState)
    val selectedIdsValue = selectedIdsValue(selectedIdsState)
    val isSelectionMode = isSelectionModeValue(isSelectionModeState)
    val currentColumns = currentColumnsValue(currentColumnsState)
    // Select-all and share read the states when invoked, not the values captured here, so they act
    // on the latest items and selection.
    AlbumDetailScreen(
        albumName = albumName,
        items = albumItems,
        selectedIds = selectedIdsValue,
        isSelectionMode = isSelectionMode,
        gridColumns = currentColumns,
        onBackClick = { navController.popBackStack() },
        onItemClick = { item ->
            navController.navigate(Screen.Viewer.createRoute(item.id, "album", albumName))
        },
        onItemLongClick = { item -> viewModel.toggleSelection(item.id) },
        onToggleSelection = { id -> viewModel.toggleSelection(id) },
        onSelectAll = { viewModel.selectAll(albumItemsOf(albumItemsState)) },
        onClearSelection = { viewModel.clearSelection() },
        onFavoriteSelected = { viewModel.favoriteSelected() },
        onShareSelected = { shareMultipleMedia(context, albumItemsOf(albumItemsState).filter { it.id in selectedIdsValue(selectedIdsState) }) },
        onDeleteSelected = { viewModel.deleteSelected() },
        onRemoveFromAlbum = customAlbum?.let { album ->
            { ids: List<String> -> viewModel.removeMediaFromCustomAlbum(album.id, ids) }
        }
    )
}

/**
 * Reading value inside composition subscribes to the state; inside a callback it only takes the
 * current value.
 */
private fun albumItemsOf(items: State<List<MediaItem>>): List<MediaItem> {
    return items.value
}

/**
 * Favorites destination: a tap opens the viewer with "favorites" as source, and a long press or
 * onToggleSelect toggles one id. The bulk actions go to the view model or to sharing.
 */
@Composable
fun AnimatedContentScope.favoritesContent(
    navController: NavHostController,
    viewModel: MainViewModel,
    favoritesState: State<List<com.caltarex.gallery.data.model.MediaItem>>,
    selectedIdsState: State<Set<String>>,
    context: Context,
    isSelectionModeState: State<Boolean>,
    currentColumnsState: State<GridColumns>,
    backStackEntry: androidx.navigation.NavBackStackEntry
) {
    // These values are read here for composition; the lambdas below receive the State holders
    // instead.
    val favoritesValue = favoritesValue(favoritesState)
    val selectedIdsValue = selectedIdsValue(selectedIdsState)
    val isSelectionMode = isSelectionModeValue(isSelectionModeState)
    val currentColumns = currentColumnsValue(currentColumnsState)
    // Select-all and share receive the states themselves, so they use whatever is current when
    // tapped.
    FavoritesScreen(
        items = favoritesValue,
        selectedIds = selectedIdsValue,
        isSelectionMode = isSelectionMode,
        currentColumns = currentColumns,
        onItemClick = { item -> openFavoriteViewer(navController, item) },
        onItemLongClick = { item -> toggleFavoriteMedia(viewModel, item) },
        onToggleSelect = { id -> toggleFavoriteId(viewModel, id) },
        onSelectAll = { selectAllFavorites(viewModel, favoritesState) },
        onClearSelection = { clearFavoriteSelection(viewModel) },
        onFavoriteSelected = { favoriteFavoriteSelection(viewModel) },
        onShareSelected = { shareSelectedFavorites(context, favoritesState, selectedIdsState) },
        onDeleteSelected = { deleteFavoriteSelection(viewModel) }
    )
}

/**
 * Calls albumDetailContent with scope as its receiver, so the album destination can be rendered
 * from a plain function call. Parameters are passed in the same order.
 */
@Composable
internal fun AlbumDetailDestination(
    viewModel: MainViewModel,
    navController: NavHostController,
    selectedIds: State<Set<String>>,
    context: Context,
    customAlbums: State<List<CustomAlbum>>,
    isSelectionMode: State<Boolean>,
    currentColumns: State<GridColumns>,
    scope: AnimatedContentScope,
    entry: androidx.navigation.NavBackStackEntry
) = scope.albumDetailContent(viewModel, navController, selectedIds, context, customAlbums, isSelectionMode, currentColumns, entry)

/**
 * Forwards to favoritesContent in the same parameter order, with scope as receiver.
 */
@Composable
internal fun FavoritesDestination(
    navController: NavHostController,
    viewModel: MainViewModel,
    favorites: State<List<MediaItem>>,
    selectedIds: State<Set<String>>,
    context: Context,
    isSelectionMode: State<Boolean>,
    currentColumns: State<GridColumns>,
    scope: AnimatedContentScope,
    entry: androidx.navigation.NavBackStackEntry
) = scope.favoritesContent(navController, viewModel, favorites, selectedIds, context, isSelectionMode, currentColumns, entry)

// State readers and the favorites screen's actions
private fun customAlbumsValue(state: State<List<CustomAlbum>>): List<CustomAlbum> = state.value
/**
 * Each reader returns state.value. Whether it subscribes depends on where it is called: in
 * composition or in a callback.
 */
private fun selectedIdsValue(state: State<Set<String>>): Set<String> = state.value
private fun isSelectionModeValue(state: State<Boolean>): Boolean = state.value
private fun currentColumnsValue(state: State<GridColumns>): GridColumns = state.value
private fun favoritesValue(state: State<List<MediaItem>>): List<MediaItem> = state.value

private fun openFavoriteViewer(navController: NavHostController, item: MediaItem) {
    // Unlike the album route, no album name is passed, so the viewer gets only the id and the
    // "favorites" source.
    navController.navigate(Screen.Viewer.createRoute(item.id, "favorites"))
}

// A long press starts (or extends) the selection, as on the other grids.
private fun toggleFavoriteMedia(viewModel: MainViewModel, item: MediaItem) = viewModel.toggleSelection(item.id)
/**
 * A screen toggle and a long press both end in toggleSelection, so acting on the same item twice
 * removes it again.
 */
private fun toggleFavoriteId(viewModel: MainViewModel, id: String) = viewModel.toggleSelection(id)
/**
 * Reads favorites.value when invoked, so select-all takes the list current at tap time.
 */
private fun selectAllFavorites(viewModel: MainViewModel, favorites: State<List<MediaItem>>) = viewModel.selectAll(favorites.value)
private fun clearFavoriteSelection(viewModel: MainViewModel) = viewModel.clearSelection()
private fun favoriteFavoriteSelection(viewModel: MainViewModel) = viewModel.favoriteSelected()
/**
 * Deletion goes through the view model's shared selection, not a favorites-specific call.
 */
private fun deleteFavoriteSelection(viewModel: MainViewModel) = viewModel.deleteSelected()

/**
 * Shares in favorites order and only ids present in both: favorites [a, b, c] with selection {c,
 * x} shares just c.
 */
private fun shareSelectedFavorites(context: Context, favorites: State<List<MediaItem>>, selectedIds: State<Set<String>>) {
    shareMultipleMedia(context, favorites.value.filter { it.id in selectedIds.value })
}

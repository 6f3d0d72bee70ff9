/*
 * Adapts the favorites, memories and search destinations to their screens. Values are read from
 * State holders during composition, and every action becomes a navigation call, a view model call
 * or a share of the selected items. The internal Destination functions forward to private content
 * functions. Three argument builders are also defined here: one required, one defaulting to
 * "photos" and one defaulting to an empty string.
 */
package com.caltarex.gallery.ui.navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MemoryCollection
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.screens.favorites.FavoritesScreen
import com.caltarex.gallery.ui.screens.memories.MemoriesScreen
import com.caltarex.gallery.ui.screens.search.SearchScreen

/**
 * Reads all four states during composition, so this destination recomposes when favorites,
 * selection, mode or columns change.
 */
@Composable
private fun FavoritesContent(
    navController: NavHostController,
    viewModel: MainViewModel,
    favoritesState: State<List<MediaItem>>,
    context: Context,
    selectedIdsState: State<Set<String>>,
    isSelectionModeState: State<Boolean>,
    currentColumnsState: State<GridColumns>,
    backStackEntry: NavBackStackEntry
) {
    // The Select all and Share callbacks pass the State holders to the helpers when clicked, not
    // when composed. So they act on the list and selection current at click time. Share sends only
    // items that are both selected and in this favorites list. Selected ids outside it are
    // skipped. A long press and onToggleSelection both toggle one id.
    FavoritesScreen(
        items = favorites(favoritesState),
        currentColumns = currentColumns(currentColumnsState),
        isSelectionMode = isSelectionMode(isSelectionModeState),
        selectedIds = selectedIds(selectedIdsState),
        onItemClick = { item ->
            navController.navigate(Screen.Viewer.createRoute(item.id, "favorites"))
        },
        onItemLongClick = { item ->
            viewModel.toggleSelection(item.id)
        },
        onToggleSelect = { id ->
            viewModel.toggleSelection(id)
        },
        onSelectAll = {
            viewModel.selectAll(favorites(favoritesState))
        },
        onClearSelection = {
            viewModel.clearSelection()
        },
        onFavoriteSelected = {
            viewModel.favoriteSelected()
        },
        onShareSelected = {
            shareMultipleMedia(
                context,
                favorites(favoritesState).filter { item -> item.id in selectedIds(selectedIdsState) }
            )
        },
        onDeleteSelected = {
            viewModel.deleteSelected()
        }
    )
}

/**
 * Only the memories list is read during composition; a new list recomposes the screen.
 */
@Composable
private fun MemoriesContent(
    navController: NavHostController,
    viewModel: MainViewModel,
    memoriesState: State<List<MemoryCollection>>,
    backStackEntry: NavBackStackEntry
) {
    // A collection opens by its id alone. Pulling to refresh reloads media through the view model.
    MemoriesScreen(
        memories = memories(memoriesState),
        onCollectionClick = { collection ->
            navController.navigate(Screen.MemoryViewer.createRoute(collection.id))
        },
        onRefresh = {
            viewModel.refreshMedia()
        }
    )
}

/**
 * The shown query comes from searchQueryState, so typed text appears only after setSearchQuery
 * updates the view model and that state emits. Share filters the current results, so selected ids
 * outside them, such as items picked before the query changed, are not shared.
 */
@Composable
private fun SearchContent(
    viewModel: MainViewModel,
    navController: NavHostController,
    searchResultsState: State<List<MediaItem>>,
    selectedIdsState: State<Set<String>>,
    context: Context,
    searchQueryState: State<String>,
    recentSearchesState: State<List<String>>,
    isSelectionModeState: State<Boolean>,
    currentColumnsState: State<GridColumns>,
    backStackEntry: NavBackStackEntry
) {
    // Wired the same way as FavoritesContent. Items open the viewer with "search" as the source,
    // and Select all and Share act on the current results.
    SearchScreen(
        searchQuery = searchQuery(searchQueryState),
        onQueryChange = { viewModel.setSearchQuery(it) },
        results = searchResults(searchResultsState),
        recentSearches = recentSearches(recentSearchesState),
        onClearRecentSearches = { viewModel.clearRecentSearches() },
        onRemoveRecentSearch = { viewModel.removeRecentSearch(it) },
        selectedIds = selectedIds(selectedIdsState),
        isSelectionMode = isSelectionMode(isSelectionModeState),
        columns = currentColumns(currentColumnsState),
        onItemClick = { item ->
            navController.navigate(Screen.Viewer.createRoute(item.id, "search"))
        },
        onItemLongPress = { item ->
            viewModel.toggleSelection(item.id)
        },
        onToggleSelection = { id ->
            viewModel.toggleSelection(id)
        },
        onSelectAll = {
            viewModel.selectAll(searchResults(searchResultsState))
        },
        onClearSelection = {
            viewModel.clearSelection()
        },
        onFavoriteSelected = {
            viewModel.favoriteSelected()
        },
        onShare = {
            shareMultipleMedia(
                context,
                searchResults(searchResultsState).filter { item -> item.id in selectedIds(selectedIdsState) }
            )
        },
        onDelete = {
            viewModel.deleteSelected()
        }
    )
}

/**
 * Not nullable and has no default, so a route without this argument does not match.
 */
private fun NavArgumentBuilder.stringArgument() {
    type = NavType.StringType
}

/**
 * Optional. When the route leaves it out, the value is "photos".
 */
private fun NavArgumentBuilder.photosArgument() {
    type = NavType.StringType
    nullable = true
    // A route that omits the argument yields "photos" from getString, while one that supplies
    // "album" yields "album".
    defaultValue = "photos"
}

/**
 * Optional. When the route leaves it out, the value is an empty string rather than null.
 */
private fun NavArgumentBuilder.emptyStringArgument() {
    type = NavType.StringType
    nullable = true
    defaultValue = ""
}

/**
 * Forwards navController, viewModel, memories and entry to MemoriesContent.
 */
@Composable
internal fun MemoriesDestination(
    navController: NavHostController,
    viewModel: MainViewModel,
    memories: State<List<MemoryCollection>>,
    scope: androidx.compose.animation.AnimatedContentScope,
    entry: NavBackStackEntry
) = MemoriesContent(navController, viewModel, memories, entry)

/**
 * Forwards to SearchContent in the same order, without scope.
 */
@Composable
internal fun SearchDestination(
    viewModel: MainViewModel,
    navController: NavHostController,
    searchResults: State<List<MediaItem>>,
    selectedIds: State<Set<String>>,
    context: Context,
    searchQuery: State<String>,
    recentSearches: State<List<String>>,
    isSelectionMode: State<Boolean>,
    currentColumns: State<GridColumns>,
    scope: androidx.compose.animation.AnimatedContentScope,
    entry: NavBackStackEntry
) = SearchContent(viewModel, navController, searchResults, selectedIds, context, searchQuery, recentSearches, isSelectionMode, currentColumns, entry)

// State readers of the destinations above
private fun favorites(state: State<List<MediaItem>>): List<MediaItem> = state.value
/**
 * Each reader is a plain state.value read: called in composition it subscribes, and called in a
 * lambda it reads the value at that moment.
 */
private fun currentColumns(state: State<GridColumns>): GridColumns = state.value
private fun isSelectionMode(state: State<Boolean>): Boolean = state.value
private fun selectedIds(state: State<Set<String>>): Set<String> = state.value
private fun memories(state: State<List<MemoryCollection>>): List<MemoryCollection> = state.value
private fun searchQuery(state: State<String>): String = state.value
private fun searchResults(state: State<List<MediaItem>>): List<MediaItem> = state.value
private fun recentSearches(state: State<List<String>>): List<String> = state.value

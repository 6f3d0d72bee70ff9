/*
 * Shows the favourite media by handing the caller's items, selection and callbacks straight to
 * SelectionScaffold and SelectableMediaGrid, and keeps no state of its own. The scaffold supplies
 * the "Favorites" top bar and the selection actions. The grid draws the items, or an empty message
 * with a heart-outline icon when the list is empty. Every click, long press and toggle goes back
 * out through the callbacks, so the caller decides what is selected and what a click opens.
 */
package com.caltarex.gallery.ui.screens.favorites

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.components.SelectableMediaGrid
import com.caltarex.gallery.ui.components.SelectionScaffold

/**
 * The favorite items in a grid, with the same selection actions as an album.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreen(
    items: List<MediaItem>,
    selectedIds: Set<String>,
    isSelectionMode: Boolean,
    currentColumns: GridColumns,
    onItemClick: (MediaItem) -> Unit,
    onItemLongClick: (MediaItem) -> Unit,
    onToggleSelect: (String) -> Unit,
    onSelectAll: () -> Unit,
    onClearSelection: () -> Unit,
    onFavoriteSelected: () -> Unit,
    onShareSelected: () -> Unit,
    onDeleteSelected: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The scaffold and the grid get the same items, selectedIds and isSelectionMode, so both read
    // one selection that the caller owns. The content padding is applied to the grid so its first
    // row starts below the top bar. onToggleSelect is passed to the grid under the name
    // onToggleSelection.
    SelectionScaffold(
        items = items,
        selectedIds = selectedIds,
        isSelectionMode = isSelectionMode,
        onClearSelection = onClearSelection,
        onSelectAll = onSelectAll,
        onFavoriteSelected = onFavoriteSelected,
        onShareSelected = onShareSelected,
        onDeleteSelected = onDeleteSelected,
        topBar = {
            TopAppBar(
                title = { Text("Favorites", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    titleContentColor = MaterialTheme.colorScheme.onBackground
                )
            )
        },
        modifier = modifier
    ) { paddingValues ->
        SelectableMediaGrid(
            items = items,
            selectedIds = selectedIds,
            isSelectionMode = isSelectionMode,
            columns = currentColumns,
            onToggleSelection = onToggleSelect,
            onItemClick = onItemClick,
            onItemLongClick = onItemLongClick,
            emptyIcon = Icons.Default.FavoriteBorder,
            emptyTitle = "No favorites yet",
            emptySubtitle = "Items you mark as favorite appear here.",
            modifier = Modifier.padding(paddingValues)
        )
    }
}

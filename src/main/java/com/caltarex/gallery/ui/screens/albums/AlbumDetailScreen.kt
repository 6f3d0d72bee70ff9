/*
 * Shows one album's media in a grid under a top bar that switches between a titled bar with a back
 * button and a selection bar, depending on the isSelectionMode flag the caller passes in. Items,
 * selection and every action come from parameters; the only state kept here is whether the delete
 * confirmation dialog is open. The selection bar's delete action only opens that dialog, and only
 * the dialog's confirm button calls onDeleteSelected. Grid taps toggle selection in selection mode
 * and open the item otherwise, while an empty list shows an empty-state message instead of the
 * grid.
 */
package com.caltarex.gallery.ui.screens.albums

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.components.EmptyState
import com.caltarex.gallery.ui.components.MediaGrid
import com.caltarex.gallery.ui.components.SelectionTopBar

/**
 * Leaving onRemoveFromAlbum as null hides the remove button in the selection bar, so callers that
 * cannot remove items from an album just omit it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlbumDetailScreen(
    albumName: String,
    items: List<MediaItem>,
    selectedIds: Set<String>,
    isSelectionMode: Boolean,
    gridColumns: GridColumns,
    onBackClick: () -> Unit,
    onItemClick: (MediaItem) -> Unit,
    onItemLongClick: (MediaItem) -> Unit,
    onToggleSelection: (String) -> Unit,
    onSelectAll: () -> Unit,
    onClearSelection: () -> Unit,
    onFavoriteSelected: () -> Unit,
    onShareSelected: () -> Unit,
    onDeleteSelected: () -> Unit,
    onRemoveFromAlbum: ((List<String>) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Kept with remember, so the flag survives recomposition but starts again as false whenever
    // this screen re-enters composition.
    var showDeleteConfirmDialog by remember { mutableStateOf(false) }

    // The dialog text reads selectedIds.size on each recomposition, so the count it shows tracks
    // the current selection.
    if (showDeleteConfirmDialog) {
        // Dismissing from outside the dialog behaves like Cancel: the dialog closes and nothing is
        // deleted.
        AlertDialog(
            onDismissRequest = { showDeleteConfirmDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteConfirmDialog = false
                    onDeleteSelected()
                }) { Text("Delete", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirmDialog = false }) {
                    // Cancel only closes the dialog and keeps the selection as it was.
                    Text("Cancel")
                }
            },
            title = { Text("Delete selection?", fontWeight = FontWeight.Bold) },
            text = { Text("Are you sure you want to move ${selectedIds.size} item(s) to trash?") },
            shape = RoundedCornerShape(20.dp),
            containerColor = MaterialTheme.colorScheme.surface
        )
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            if (isSelectionMode) {
                // Only counts are compared, not ids: with 5 items and 5 selected ids this is true.
                // The isNotEmpty check keeps an empty album with an empty selection (0 == 0) from
                // showing as all selected.
                val isAllSelected = selectedIds.size == items.size && items.isNotEmpty()
                SelectionTopBar(
                    selectedCount = selectedIds.size,
                    isAllSelected = isAllSelected,
                    onClose = onClearSelection,
                    onSelectAll = onSelectAll,
                    onFavorite = onFavoriteSelected,
                    onShare = onShareSelected,
                    onDelete = { showDeleteConfirmDialog = true },
                    extraActions = {
                        if (onRemoveFromAlbum != null) {
                            // Unlike delete, removal happens at once with no confirmation. It
                            // hands over a list copy of the selected ids and then clears the
                            // selection, so selection mode ends after the removal.
                            IconButton(onClick = {
                                onRemoveFromAlbum(selectedIds.toList())
                                onClearSelection()
                            }) {
                                Icon(Icons.Default.RemoveCircleOutline, contentDescription = "Remove from Album")
                            }
                        }
                    }
                )
            } else {
                // Shown whenever selection mode is off, whatever selectedIds still holds.
                TopAppBar(
                    title = {
                        Column {
                            Text(albumName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                            // Counts every item passed in, so it matches the grid's contents
                            // exactly.
                            Text("${items.size} items", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = onBackClick) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.background,
                        titleContentColor = MaterialTheme.colorScheme.onBackground
                    )
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        if (items.isEmpty()) {
            // The scaffold padding is applied so the message sits below the top bar.
            EmptyState(
                icon = Icons.Default.PhotoLibrary,
                title = "Album is empty",
                subtitle = "No photos or videos found in $albumName.",
                modifier = Modifier.padding(paddingValues)
            )
        } else {
            // Clicks are routed by mode: in selection mode a tap toggles the item's id, otherwise
            // it opens the item. Long clicks go straight through in both modes, and the 80dp
            // bottom padding adds empty space after the last row.
            MediaGrid(
                items = items,
                selectedIds = selectedIds,
                isSelectionMode = isSelectionMode,
                onItemClick = { item ->
                    if (isSelectionMode) onToggleSelection(item.id) else onItemClick(item)
                },
                onItemLongClick = onItemLongClick,
                columns = gridColumns.count,
                modifier = Modifier.padding(paddingValues),
                contentPadding = PaddingValues(2.dp, 2.dp, 2.dp, 80.dp)
            )
        }
    }
}

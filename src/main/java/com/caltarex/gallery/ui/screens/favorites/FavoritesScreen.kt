package com.caltarex.gallery.ui.screens.favorites

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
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
    var showDeleteConfirmDialog by remember { mutableStateOf(false) }

    if (showDeleteConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirmDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteConfirmDialog = false
                    onDeleteSelected()
                }) { Text("Delete", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirmDialog = false }) { Text("Cancel") }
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
                SelectionTopBar(
                    selectedCount = selectedIds.size,
                    isAllSelected = selectedIds.size == items.size && items.isNotEmpty(),
                    onClose = onClearSelection,
                    onSelectAll = onSelectAll,
                    onFavorite = onFavoriteSelected,
                    onShare = onShareSelected,
                    onDelete = { showDeleteConfirmDialog = true }
                )
            } else {
                TopAppBar(
                    title = { Text("Favorites", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) },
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
            EmptyState(
                icon = Icons.Default.FavoriteBorder,
                title = "No favorites yet",
                subtitle = "Items you mark as favorite appear here.",
                modifier = Modifier.padding(paddingValues)
            )
        } else {
            MediaGrid(
                items = items,
                selectedIds = selectedIds,
                isSelectionMode = isSelectionMode,
                onItemClick = { item ->
                    if (isSelectionMode) onToggleSelect(item.id) else onItemClick(item)
                },
                onItemLongClick = onItemLongClick,
                columns = currentColumns.count,
                modifier = Modifier.padding(paddingValues),
                contentPadding = PaddingValues(2.dp, 2.dp, 2.dp, 80.dp)
            )
        }
    }
}

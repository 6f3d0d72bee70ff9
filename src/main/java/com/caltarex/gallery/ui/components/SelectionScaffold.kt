/*
 * Keeps the delete confirmation as local state and swaps the top bar by selection mode, while the
 * caller supplies the body through content. A delete tap in the selection bar only opens the
 * dialog; the caller's onDeleteSelected runs only after confirmation.
 */
package com.caltarex.gallery.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.caltarex.gallery.data.model.MediaItem

/**
 * The frame of a media grid with selection: [SelectionTopBar] in selection mode, whose delete
 * asks first through [DeleteSelectionDialog], and [topBar] otherwise.
 */
@Composable
fun SelectionScaffold(
    items: List<MediaItem>,
    selectedIds: Set<String>,
    isSelectionMode: Boolean,
    onClearSelection: () -> Unit,
    onSelectAll: () -> Unit,
    onFavoriteSelected: () -> Unit,
    onShareSelected: () -> Unit,
    onDeleteSelected: () -> Unit,
    topBar: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    extraActions: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit
) {
    // The flag is remembered, so the dialog stays open across recompositions but not after this
    // scaffold leaves composition.
    var showDeleteConfirmDialog by remember { mutableStateOf(false) }

    if (showDeleteConfirmDialog) {
        DeleteSelectionDialog(selectedIds.size, {
            // The dialog is closed before the delete runs; dismissing only closes it, so nothing
            // is deleted.
            showDeleteConfirmDialog = false
            onDeleteSelected()
        }) { showDeleteConfirmDialog = false }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            if (isSelectionMode) {
                // All-selected compares counts only: 4 items with 4 selected ids gives true, and
                // an empty list never counts as all selected.
                SelectionTopBar(
                    selectedCount = selectedIds.size,
                    isAllSelected = selectedIds.size == items.size && items.isNotEmpty(),
                    onClose = onClearSelection,
                    onSelectAll = onSelectAll,
                    onFavorite = onFavoriteSelected,
                    onShare = onShareSelected,
                    onDelete = { showDeleteConfirmDialog = true },
                    extraActions = extraActions
                )
            } else {
                // Outside selection mode the caller's bar is used as is, and extraActions are not
                // shown.
                topBar()
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
        content = content
    )
}

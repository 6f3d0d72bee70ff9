/*
 * Builds the Material 3 app bar for selection mode. The fixed icon content comes from
 * SelectionTopBarSingletons, and only the select-all icon is built per composition. Every action
 * only calls its callback; the bar holds no state of its own.
 */
package com.caltarex.gallery.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Deselect
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Top bar shown in selection mode: close, the count, and the bulk actions. extraActions are placed
 * before the delete action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SelectionTopBar(
    selectedCount: Int,
    isAllSelected: Boolean,
    onClose: () -> Unit,
    onSelectAll: () -> Unit,
    onFavorite: () -> Unit,
    onShare: () -> Unit,
    onDelete: () -> Unit,
    extraActions: @Composable () -> Unit = SelectionTopBarSingletons.noExtraActions
) {
    // The title shows the raw count, so 0 gives "0 selected". Actions appear left to right as
    // select all, favorite, share, extras, delete.
    TopAppBar(
        title = { Text("$selectedCount selected", fontWeight = FontWeight.Bold) },
        navigationIcon = { IconButton(onClick = onClose, content = SelectionTopBarSingletons.closeIcon) },
        actions = {
            IconButton(onClick = onSelectAll) {
                // Both icons call the same onSelectAll, so whether a tap selects or clears is up
                // to the caller.
                Icon(
                    if (isAllSelected) Icons.Default.Deselect else Icons.Default.SelectAll,
                    contentDescription = if (isAllSelected) "Deselect all" else "Select all"
                )
            }
            IconButton(onClick = onFavorite, content = SelectionTopBarSingletons.favoriteIcon)
            IconButton(onClick = onShare, content = SelectionTopBarSingletons.shareIcon)
            extraActions()
            IconButton(onClick = onDelete, content = SelectionTopBarSingletons.deleteIcon)
        }
    )
}

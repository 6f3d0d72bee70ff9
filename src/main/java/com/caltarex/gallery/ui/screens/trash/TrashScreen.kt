/*
 * Shows trashed items in a selectable grid and routes every permanent delete through one shared
 * confirmation. A tap opens an action dialog for that item: its restore acts at once, while its
 * delete forever hands a question and an action to pendingDelete. The selection bar and the empty
 * trash button work the same way, so a single confirmation dialog covers single, selected and
 * all-item deletes. Selection state lives with the caller; this screen only reads selectedIds and
 * isSelectionMode and reports toggles.
 */
package com.caltarex.gallery.ui.screens.trash

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.SelectAll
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
import com.caltarex.gallery.ui.components.ConfirmDialog
import com.caltarex.gallery.ui.components.SelectableMediaGrid

/**
 * Trashed items. A tap offers restore or delete forever for that item; a long press starts
 * selection, whose bar restores or deletes the selection. Permanent deletes ask first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrashScreen(
    trashItems: List<MediaItem>,
    selectedIds: Set<String>,
    isSelectionMode: Boolean,
    currentColumns: GridColumns,
    onBack: () -> Unit,
    onRestore: (MediaItem) -> Unit,
    onDeleteForever: (MediaItem) -> Unit,
    onToggleSelection: (String) -> Unit,
    onSelectAll: () -> Unit,
    onRestoreSelected: () -> Unit,
    onDeleteSelected: () -> Unit,
    onEmptyTrash: () -> Unit,
    onClearSelection: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The item whose restore-or-delete dialog is open, or null when none is; a tap on a grid item
    // sets it.
    var itemForAction by remember { mutableStateOf<MediaItem?>(null) }
    // The permanent delete waiting for confirmation, with its question.
    var pendingDelete by remember { mutableStateOf<Pair<String, () -> Unit>?>(null) }

    // Both buttons clear itemForAction first, so the action dialog is gone before restore runs or
    // before the delete confirmation replaces it; dismissing only clears it.
    itemForAction?.let { item ->
        AlertDialog(
            onDismissRequest = { itemForAction = null },
            confirmButton = {
                TextButton(onClick = {
                    itemForAction = null
                    onRestore(item)
                }) { Text("Restore", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = {
                    itemForAction = null
                    pendingDelete = "Delete ${item.filename} forever?" to { onDeleteForever(item) }
                }) { Text("Delete forever") }
            },
            title = { Text(item.filename, fontWeight = FontWeight.Bold) },
            shape = RoundedCornerShape(20.dp),
            containerColor = MaterialTheme.colorScheme.surface
        )
    }

    // The pair splits into the question shown and the deferred action, which runs only on confirm;
    // cancel drops both.
    pendingDelete?.let { (question, action) ->
        ConfirmDialog(question, "This cannot be undone.", "Delete", {
            // Clearing pendingDelete before calling the action closes the dialog in the same click
            // that runs the delete.
            pendingDelete = null
            action()
        }) { pendingDelete = null }
    }

    // The grid takes its selection state from the caller. A tap opens the per-item dialog, and a
    // long press toggles that item's selection, which is how selection starts, since
    // isSelectionMode comes from the caller.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            if (isSelectionMode) {
                // In selection mode, restore acts at once, but delete forever fixes the selected
                // count into its question when pressed and then waits for confirmation.
                TopAppBar(
                    title = { Text("${selectedIds.size} selected", fontWeight = FontWeight.Bold) },
                    navigationIcon = {
                        IconButton(onClick = onClearSelection) { Icon(Icons.Default.Close, contentDescription = "Close selection") }
                    },
                    actions = {
                        IconButton(onClick = onSelectAll) { Icon(Icons.Default.SelectAll, contentDescription = "Select all") }
                        IconButton(onClick = onRestoreSelected) { Icon(Icons.Default.Restore, contentDescription = "Restore selected") }
                        IconButton(onClick = {
                            pendingDelete = "Delete ${selectedIds.size} item(s) forever?" to onDeleteSelected
                        }) { Icon(Icons.Default.DeleteForever, contentDescription = "Delete selected forever") }
                    }
                )
            } else {
                // Outside selection the bar offers back and, while the list has items, the empty
                // trash action.
                TopAppBar(
                    title = { Text("Trash", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) },
                    navigationIcon = {
                        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                    },
                    actions = {
                        if (trashItems.isNotEmpty()) {
                            // The button is hidden for an empty list, so onEmptyTrash is never
                            // offered with nothing to delete.
                            TextButton(onClick = { pendingDelete = "Empty trash?" to onEmptyTrash }) { Text("Empty trash") }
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
        SelectableMediaGrid(
            items = trashItems,
            selectedIds = selectedIds,
            isSelectionMode = isSelectionMode,
            columns = currentColumns,
            onToggleSelection = onToggleSelection,
            onItemClick = { item -> itemForAction = item },
            onItemLongClick = { item -> onToggleSelection(item.id) },
            emptyIcon = Icons.Default.DeleteOutline,
            emptyTitle = "Trash is empty",
            emptySubtitle = "Deleted photos and videos stay here until you restore or remove them.",
            modifier = Modifier.padding(paddingValues)
        )
    }
}

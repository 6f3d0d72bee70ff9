package com.caltarex.gallery.ui.screens.people

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Face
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
import com.caltarex.gallery.data.model.PersonGroup
import com.caltarex.gallery.ui.components.EmptyState
import com.caltarex.gallery.ui.components.MediaGrid
import com.caltarex.gallery.ui.components.SelectionTopBar
import com.caltarex.gallery.ui.screens.storage.MediaPickerDialog

/**
 * One person's media in a grid with the selection actions of the other grids, plus removing the
 * selection from the person, making one item the cover, adding items from [galleryItems], renaming
 * and deleting the person.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PersonDetailScreen(
    person: PersonGroup,
    mediaList: List<MediaItem>,
    galleryItems: List<MediaItem>,
    selectedIds: Set<String>,
    isSelectionMode: Boolean,
    currentColumns: GridColumns,
    onBack: () -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    onMediaSelect: (MediaItem) -> Unit,
    onToggleSelection: (String) -> Unit,
    onSelectAll: () -> Unit,
    onClearSelection: () -> Unit,
    onFavoriteSelected: () -> Unit,
    onShareSelected: () -> Unit,
    onDeleteSelected: () -> Unit,
    onRemoveFromPerson: (List<String>) -> Unit,
    onSetCover: (String) -> Unit,
    onAddMedia: (List<String>) -> Unit,
    onNameChange: (String) -> Unit,
    onDeletePerson: () -> Unit,
    modifier: Modifier = Modifier
) {
    var showDeleteConfirmDialog by remember { mutableStateOf(false) }
    var showDeletePersonDialog by remember { mutableStateOf(false) }
    var showRenameField by remember { mutableStateOf(false) }
    var showAddDialog by remember { mutableStateOf(false) }

    if (showDeleteConfirmDialog) {
        ConfirmDialog("Delete selection?", "Are you sure you want to move ${selectedIds.size} item(s) to trash?", {
            showDeleteConfirmDialog = false
            onDeleteSelected()
        }) { showDeleteConfirmDialog = false }
    }
    if (showDeletePersonDialog) {
        ConfirmDialog("Delete ${person.name}?", "The person is removed; the photos stay in the gallery.", {
            showDeletePersonDialog = false
            onDeletePerson()
        }) { showDeletePersonDialog = false }
    }
    if (showAddDialog) {
        val personIds = person.mediaIds.toSet()
        MediaPickerDialog("Add photos", "Add", galleryItems.filter { it.id !in personIds }, { ids ->
            showAddDialog = false
            onAddMedia(ids.toList())
        }) { showAddDialog = false }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            if (isSelectionMode) {
                SelectionTopBar(
                    selectedCount = selectedIds.size,
                    isAllSelected = selectedIds.size == mediaList.size && mediaList.isNotEmpty(),
                    onClose = onClearSelection,
                    onSelectAll = onSelectAll,
                    onFavorite = onFavoriteSelected,
                    onShare = onShareSelected,
                    onDelete = { showDeleteConfirmDialog = true },
                    extraActions = {
                        if (selectedIds.size == 1) {
                            IconButton(onClick = {
                                onSetCover(selectedIds.first())
                                onClearSelection()
                            }) { Icon(Icons.Default.AccountCircle, contentDescription = "Set as cover") }
                        }
                        IconButton(onClick = {
                            onRemoveFromPerson(selectedIds.toList())
                            onClearSelection()
                        }) { Icon(Icons.Default.RemoveCircleOutline, contentDescription = "Remove from person") }
                    }
                )
            } else {
                TopAppBar(
                    title = {
                        Column {
                            Text(person.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                            Text("${mediaList.size} items", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                        }
                    },
                    navigationIcon = {
                        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                    },
                    actions = {
                        IconButton(onClick = { showAddDialog = true }) { Icon(Icons.Default.AddPhotoAlternate, contentDescription = "Add photos") }
                        IconButton(onClick = { showRenameField = true }) { Icon(Icons.Default.Edit, contentDescription = "Rename") }
                        IconButton(onClick = { showDeletePersonDialog = true }) { Icon(Icons.Default.Delete, contentDescription = "Delete person") }
                    }
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            if (showRenameField) {
                NameField(person.name, "Rename", { name ->
                    showRenameField = false
                    onNameChange(name)
                }) { showRenameField = false }
            }
            if (mediaList.isEmpty()) {
                EmptyState(
                    icon = Icons.Default.Face,
                    title = "No photos of ${person.name}",
                    subtitle = "Add photos to this person."
                )
            } else {
                MediaGrid(
                    items = mediaList,
                    selectedIds = selectedIds,
                    isSelectionMode = isSelectionMode,
                    onItemClick = { item -> if (isSelectionMode) onToggleSelection(item.id) else onMediaClick(item) },
                    onItemLongClick = onMediaSelect,
                    columns = currentColumns.count,
                    contentPadding = PaddingValues(2.dp, 2.dp, 2.dp, 80.dp)
                )
            }
        }
    }
}

@Composable
private fun ConfirmDialog(title: String, text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text("Delete", fontWeight = FontWeight.Bold) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(text) },
        shape = RoundedCornerShape(20.dp),
        containerColor = MaterialTheme.colorScheme.surface
    )
}

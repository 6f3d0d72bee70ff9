/*
 * Builds one person's screen on SelectionScaffold and SelectableMediaGrid, adding actions that
 * apply to the selection and top-bar actions for the person. Three local flags open the delete
 * confirmation, the inline rename field and the media picker. Each one clears its flag before
 * calling the caller's callback, and cancelling only clears the flag. The person, both media lists
 * and the selection belong to the caller; this screen turns taps into callbacks that carry item
 * ids.
 */
package com.caltarex.gallery.ui.screens.people

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.PersonGroup
import com.caltarex.gallery.ui.components.ConfirmDialog
import com.caltarex.gallery.ui.components.SelectableMediaGrid
import com.caltarex.gallery.ui.components.SelectionScaffold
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
    // All three flags use plain remember, so any open dialog or field closes when the activity is
    // recreated.
    var showDeletePersonDialog by remember { mutableStateOf(false) }
    var showRenameField by remember { mutableStateOf(false) }
    var showAddDialog by remember { mutableStateOf(false) }

    if (showDeletePersonDialog) {
        // The confirm lambda closes the dialog before calling onDeletePerson, and the trailing
        // lambda only closes it.
        ConfirmDialog("Delete ${person.name}?", "The person is removed; the photos stay in the gallery.", "Delete", {
            showDeletePersonDialog = false
            onDeletePerson()
        }) { showDeletePersonDialog = false }
    }
    if (showAddDialog) {
        // Turning mediaIds into a set makes each membership test a hash lookup. The picker is
        // offered only gallery items not already attached to the person; for example, gallery [a,
        // b, c] with person [b] offers a and c.
        val personIds = person.mediaIds.toSet()
        MediaPickerDialog("Add photos", "Add", galleryItems.filter { it.id !in personIds }, { ids ->
            showAddDialog = false
            // Whatever collection the picker returns is turned into a List before it goes to
            // onAddMedia.
            onAddMedia(ids.toList())
        }) { showAddDialog = false }
    }

    SelectionScaffold(
        items = mediaList,
        selectedIds = selectedIds,
        isSelectionMode = isSelectionMode,
        onClearSelection = onClearSelection,
        onSelectAll = onSelectAll,
        onFavoriteSelected = onFavoriteSelected,
        onShareSelected = onShareSelected,
        onDeleteSelected = onDeleteSelected,
        extraActions = {
            if (selectedIds.size == 1) {
                // Set-as-cover appears only when exactly one item is selected, so
                // selectedIds.first() is that item. Both actions clear the selection after their
                // callback, which ends selection mode. The remove action is shown for any number
                // of selected items.
                IconButton(onClick = {
                    onSetCover(selectedIds.first())
                    onClearSelection()
                }) { Icon(Icons.Default.AccountCircle, contentDescription = "Set as cover") }
            }
            IconButton(onClick = {
                onRemoveFromPerson(selectedIds.toList())
                onClearSelection()
            }) { Icon(Icons.Default.RemoveCircleOutline, contentDescription = "Remove from person") }
        },
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(person.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                        // The count comes from mediaList.size, not from a stored count on the
                        // person, so it always matches what the grid shows.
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
        },
        modifier = modifier
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            if (showRenameField) {
                // The field is prefilled with the current name. Because it sits in the Column
                // above the grid, it pushes the grid down while open.
                NameField(person.name, "Rename", { name ->
                    showRenameField = false
                    // The name arrives already trimmed by NameField and is passed on unchanged.
                    onNameChange(name)
                }) { showRenameField = false }
            }
            // The padded Column above already holds the scaffold insets, so the grid needs no
            // padding of its own. Long press goes to onMediaSelect, toggles go through
            // onToggleSelection by id, and the empty message uses the person's name.
            SelectableMediaGrid(
                items = mediaList,
                selectedIds = selectedIds,
                isSelectionMode = isSelectionMode,
                columns = currentColumns,
                onToggleSelection = onToggleSelection,
                onItemClick = onMediaClick,
                onItemLongClick = onMediaSelect,
                emptyIcon = Icons.Default.Face,
                emptyTitle = "No photos of ${person.name}",
                emptySubtitle = "Add photos to this person."
            )
        }
    }
}

/*
 * Renders one list with custom albums first and device albums after, with dialogs for naming and
 * deleting custom albums. One nullable id drives a shared name dialog for both creating and
 * renaming. A second nullable album drives the delete confirmation. Both dialogs reset that state
 * before calling back. Every change is only reported through the callbacks, so updated lists come
 * back in as parameters.
 */
package com.caltarex.gallery.ui.screens.albums

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.PhotoAlbum
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import com.caltarex.gallery.data.model.Album
import com.caltarex.gallery.data.model.CustomAlbum
import com.caltarex.gallery.ui.components.ConfirmDialog
import com.caltarex.gallery.ui.components.EmptyState

/**
 * Device albums and custom albums in one list. Custom albums can be created, renamed and deleted;
 * both kinds open their album on tap.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlbumsScreen(
    albums: List<Album>,
    customAlbums: List<CustomAlbum>,
    onAlbumClick: (Album) -> Unit,
    onCustomAlbumClick: (CustomAlbum) -> Unit,
    onCreateAlbum: (String) -> Unit,
    onRenameCustomAlbum: (String, String) -> Unit,
    onDeleteCustomAlbum: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Null: no dialog. A blank id: the create dialog. Otherwise the rename dialog of that album.
    var nameDialogAlbumId by remember { mutableStateOf<String?>(null) }
    // Holds the text field value. Each action that opens the dialog sets it first, so text from an
    // earlier dialog never carries over.
    var nameInput by remember { mutableStateOf("") }
    // Non-null only while a delete confirmation is showing for that album.
    var albumToDelete by remember { mutableStateOf<CustomAlbum?>(null) }

    // The dialog is composed only while the id is non-null. albumId is captured here, so confirm
    // acts on the album the dialog was opened for. Confirm clears the id first, then passes
    // nameInput as typed, with no trimming or blank check, to create or rename.
    nameDialogAlbumId?.let { albumId ->
        AlertDialog(
            onDismissRequest = { nameDialogAlbumId = null },
            confirmButton = {
                TextButton(onClick = {
                    nameDialogAlbumId = null
                    if (albumId.isEmpty()) onCreateAlbum(nameInput) else onRenameCustomAlbum(albumId, nameInput)
                }) { Text(if (albumId.isEmpty()) "Create" else "Rename", fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { nameDialogAlbumId = null }) { Text("Cancel") } },
            title = { Text(if (albumId.isEmpty()) "New album" else "Rename album", fontWeight = FontWeight.Bold) },
            text = {
                OutlinedTextField(value = nameInput, onValueChange = { nameInput = it }, label = { Text("Album name") }, singleLine = true)
            },
            shape = RoundedCornerShape(20.dp),
            containerColor = MaterialTheme.colorScheme.surface
        )
    }

    // Confirm clears the pending album and then calls delete with its id. The trailing lambda only
    // clears it, closing the dialog without deleting.
    albumToDelete?.let { album ->
        ConfirmDialog("Delete album?", "The album \"${album.name}\" is removed; its photos stay in the library.", "Delete", {
            albumToDelete = null
            onDeleteCustomAlbum(album.id)
        }) { albumToDelete = null }
    }

    // The top bar's add action clears nameInput and sets the id to the empty create marker, which
    // opens the create dialog.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("Albums", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) },
                actions = {
                    IconButton(onClick = {
                        nameInput = ""
                        nameDialogAlbumId = ""
                    }) { Icon(Icons.Default.Add, contentDescription = "Create album") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    titleContentColor = MaterialTheme.colorScheme.onBackground
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        if (albums.isEmpty() && customAlbums.isEmpty()) {
            // Shown only when both lists are empty. A single custom album is enough to show the
            // list instead.
            EmptyState(
                icon = Icons.Default.Folder,
                title = "No albums",
                subtitle = "Albums on this device and the ones you create appear here.",
                modifier = Modifier.padding(paddingValues)
            )
            // Leaves the Scaffold content early, so the LazyColumn below is not composed.
            return@Scaffold
        }
        // Only the top inset from the Scaffold is applied. The bottom uses a fixed 80 dp instead
        // of the bottom from paddingValues.
        LazyColumn(contentPadding = PaddingValues(top = paddingValues.calculateTopPadding(), bottom = 80.dp)) {
            // Keys must be unique across the whole LazyColumn. The prefixes keep a custom album id
            // from clashing with a device album name: a custom id "x" and a device album "x"
            // become "custom_x" and "device_x".
            items(customAlbums, key = { "custom_${it.id}" }) { album ->
                ListItem(
                    headlineContent = { Text(album.name) },
                    supportingContent = { Text("${album.itemCount} items") },
                    leadingContent = { Icon(Icons.Default.PhotoAlbum, contentDescription = null) },
                    trailingContent = {
                        androidx.compose.foundation.layout.Row {
                            // Prefills the field with the current name and opens the rename
                            // dialog. This relies on custom album ids being non-empty, because the
                            // empty id is the create marker and would open the create dialog
                            // instead.
                            IconButton(onClick = {
                                nameInput = album.name
                                nameDialogAlbumId = album.id
                            }) { Icon(Icons.Default.Edit, contentDescription = "Rename ${album.name}") }
                            // Only records the album. Deletion waits for the confirmation dialog
                            // above.
                            IconButton(onClick = { albumToDelete = album }) {
                                Icon(Icons.Default.Delete, contentDescription = "Delete ${album.name}")
                            }
                        }
                    },
                    modifier = Modifier.clickable { onCustomAlbumClick(album) }
                )
            }
            // Device albums are keyed by name, so names have to be distinct within the list, or
            // LazyColumn rejects the duplicate key.
            items(albums, key = { "device_${it.name}" }) { album ->
                ListItem(
                    headlineContent = { Text(album.name) },
                    supportingContent = { Text("${album.itemCount} items") },
                    leadingContent = { Icon(Icons.Default.Folder, contentDescription = null) },
                    modifier = Modifier.clickable { onAlbumClick(album) }
                )
            }
        }
    }
}

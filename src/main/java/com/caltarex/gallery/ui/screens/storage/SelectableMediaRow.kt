/*
 * Holds the row, bottom bar and picker dialog shared by the cleanup lists and the vault.
 * SelectableMediaRow splits each row into two targets: the checkbox reports a new checked value,
 * and the thumbnail and text open the item. The choice is a set of item ids that the caller keeps
 * and updates through toggled. DeleteChosenBar only reads that set and reports it back, while
 * MediaPickerDialog keeps its own.
 */
package com.caltarex.gallery.ui.screens.storage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.components.ConfirmDialog
import com.caltarex.gallery.ui.components.MediaArtwork

/**
 * One media item of the cleanup lists: a checkbox to choose it, and its thumbnail and name, which
 * open it.
 */
@Composable
internal fun SelectableMediaRow(
    item: MediaItem,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onOpen: (MediaItem) -> Unit,
    detail: String = "${item.formattedFileSize()} · ${item.resolutionString()}"
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The box shows checked exactly as given and only reports the wanted state, so it changes
        // only once the caller updates its set.
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.semantics { contentDescription = "Select ${item.filename}" }
        )
        // The thumbnail and the text column both call onOpen with this item, so only the checkbox
        // changes the choice.
        MediaArtwork(
            item = item,
            modifier = Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)).clickable { onOpen(item) }
        )
        Column(modifier = Modifier.padding(start = 12.dp).clickable { onOpen(item) }) {
            Text(item.filename, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
            Text(detail, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Bottom button that moves the chosen items to trash after a confirmation; shown while something
 * is chosen. The choice is cleared once the callback has run.
 */
@Composable
internal fun DeleteChosenBar(chosen: Set<String>, onDelete: (Set<String>) -> Unit, onCleared: () -> Unit) {
    // With nothing chosen the bar is not drawn, and its remembered confirm flag is dropped with
    // it, so a later choice starts with the dialog closed.
    if (chosen.isEmpty()) return
    var confirm by remember { mutableStateOf(false) }
    if (confirm) {
        // The dialog closes first, then onDelete receives the ids still chosen, and only
        // afterwards does onCleared let the caller empty its set.
        ConfirmDialog("Delete ${chosen.size} item(s)?", "The chosen items will be moved to trash.", "Move to trash", {
            confirm = false
            onDelete(chosen)
            onCleared()
        }) { confirm = false }
    }
    Button(
        onClick = { confirm = true },
        modifier = Modifier.fillMaxWidth().padding(16.dp)
    ) { Text("Delete selected (${chosen.size})") }
}

/**
 * A dialog listing [items] to choose from; confirming passes the chosen ids on.
 */
@Composable
internal fun MediaPickerDialog(
    title: String,
    confirmLabel: String,
    items: List<MediaItem>,
    onConfirm: (Set<String>) -> Unit,
    onDismiss: () -> Unit
) {
    var chosen by remember { mutableStateOf(emptySet<String>()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(chosen) }) { Text("$confirmLabel (${chosen.size})", fontWeight = FontWeight.Bold) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = {
            LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                items(items, key = { it.id }) { item ->
                    SelectableMediaRow(item, item.id in chosen, { chosen = chosen.toggled(item.id, it) }, {
                        // In the picker a tap on the thumbnail or name flips the item's checkbox
                        // instead of opening the item.
                        chosen = chosen.toggled(item.id, item.id !in chosen)
                    })
                }
            }
        },
        shape = RoundedCornerShape(20.dp),
        containerColor = MaterialTheme.colorScheme.surface
    )
}

/**
 * Returns a new set with id added when on is true and removed otherwise: {a} with (b, true) gives
 * {a, b}, and with (a, false) gives an empty set. Adding an id already present, or removing one
 * that is absent, leaves the contents unchanged.
 */
internal fun Set<String>.toggled(id: String, on: Boolean): Set<String> = if (on) this + id else this - id

/*
 * Wraps AlertDialog with rounded corners, the surface colour and a bold title and confirm label.
 * DeleteSelectionDialog fills in the trash wording for a count of selected items.
 */
package com.caltarex.gallery.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A question with its confirm button ([confirmLabel]) and Cancel; the callers close the dialog
 * before acting on the confirmation.
 */
@Composable
fun ConfirmDialog(
    title: String,
    text: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // onDismissRequest is the same callback as Cancel, so a tap outside the dialog or the back
    // gesture behaves like Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmLabel, fontWeight = FontWeight.Bold) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title, fontWeight = FontWeight.Bold) },
        text = { Text(text) },
        shape = RoundedCornerShape(20.dp),
        containerColor = MaterialTheme.colorScheme.surface
    )
}

/**
 * Asks before the selected items of a grid are moved to trash.
 */
@Composable
fun DeleteSelectionDialog(selectedCount: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The count is written into the text, for example "move 3 item(s) to trash?"; onConfirm and
    // onDismiss pass through unchanged.
    ConfirmDialog("Delete selection?", "Are you sure you want to move $selectedCount item(s) to trash?", "Delete", onConfirm, onDismiss)
}

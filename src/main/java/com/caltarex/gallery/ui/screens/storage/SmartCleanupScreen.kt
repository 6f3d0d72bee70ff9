/*
 * Summarises reclaimable space from CleanupMetrics as a headline and one row per cleanup kind,
 * each row leading to its own screen through a callback. A default StorageBreakdown's formatBytes
 * turns byte counts into text. Emptying the trash takes two steps: the button only raises a flag,
 * the flag shows a confirmation, and only confirming calls onEmptyTrash.
 */
package com.caltarex.gallery.ui.screens.storage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.CleanupMetrics
import com.caltarex.gallery.data.model.StorageBreakdown
import com.caltarex.gallery.ui.components.BackTopBar
import com.caltarex.gallery.ui.components.ConfirmDialog

/**
 * What can be cleaned up, each kind linking to its screen, and emptying the trash after a
 * confirmation.
 */
@Composable
fun SmartCleanupScreen(
    cleanupMetrics: CleanupMetrics,
    onBack: () -> Unit,
    onDuplicatesClick: () -> Unit,
    onSimilarPhotosClick: () -> Unit,
    onLargeFilesClick: () -> Unit,
    onTrashClick: () -> Unit,
    onEmptyTrash: () -> Unit,
    modifier: Modifier = Modifier
) {
    val m = cleanupMetrics
    // formatBytes is a member of StorageBreakdown; an empty one serves as the formatter.
    val sizes = remember { StorageBreakdown() }
    // Whether the empty-trash confirmation is open; remember keeps it across recompositions, and
    // it is lost when the screen leaves composition.
    var confirmEmptyTrash by remember { mutableStateOf(false) }

    if (confirmEmptyTrash) {
        // The count in the question is read from the current metrics on each recomposition while
        // the dialog is open.
        ConfirmDialog("Empty trash?", "${m.trashCount} item(s) will be deleted forever.", "Empty", {
            // The flag is cleared before onEmptyTrash runs, so the same click that starts the
            // deletion also closes the dialog.
            confirmEmptyTrash = false
            onEmptyTrash()
        }) { confirmEmptyTrash = false }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { BackTopBar("Smart Cleanup", onBack) },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).verticalScroll(rememberScrollState())) {
            // The headline shows the metrics' own total rather than adding up the rows below.
            Headline("${sizes.formatBytes(m.totalReclaimableBytes)} can be freed")
            CleanupRow("Duplicates", "${m.duplicateGroupCount} groups · ${sizes.formatBytes(m.duplicateWastedBytes)}", onDuplicatesClick)
            CleanupRow("Similar photos", "${m.similarGroupCount} groups · ${sizes.formatBytes(m.similarSavingsBytes)}", onSimilarPhotosClick)
            CleanupRow("Large files", "${m.largeFileCount} files · ${sizes.formatBytes(m.largeFilesBytes)}", onLargeFilesClick)
            CleanupRow("Trash", "${m.trashCount} items · ${sizes.formatBytes(m.trashBytes)}", onTrashClick)
            // The button appears only while the trash holds items, so a zero count never offers an
            // empty confirmation.
            if (m.trashCount > 0) {
                OutlinedButton(
                    onClick = { confirmEmptyTrash = true },
                    modifier = Modifier.fillMaxWidth().padding(16.dp)
                ) { Text("Empty trash") }
            }
        }
    }
}

/**
 * The summary line at the top of the storage screens.
 */
@Composable
internal fun Headline(text: String) {
    // Both the cleanup screen and the storage dashboard use this as their top summary line.
    Text(text, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
}

/**
 * A label with its detail; with [onClick] the row links to another screen.
 */
@Composable
internal fun CleanupRow(label: String, detail: String, onClick: (() -> Unit)? = null) {
    // Without onClick the row gets no arrow and no click handler, so it reads as plain
    // information, as the storage category rows do.
    ListItem(
        headlineContent = { Text(label) },
        supportingContent = { Text(detail) },
        trailingContent = onClick?.let { { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) } },
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    )
}

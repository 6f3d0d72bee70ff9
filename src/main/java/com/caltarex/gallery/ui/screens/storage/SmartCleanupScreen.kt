package com.caltarex.gallery.ui.screens.storage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import com.caltarex.gallery.data.model.CleanupMetrics
import com.caltarex.gallery.data.model.StorageBreakdown

/**
 * What can be cleaned up, each kind linking to its screen, and emptying the trash after a
 * confirmation.
 */
@OptIn(ExperimentalMaterial3Api::class)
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
    var confirmEmptyTrash by remember { mutableStateOf(false) }

    if (confirmEmptyTrash) {
        AlertDialog(
            onDismissRequest = { confirmEmptyTrash = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmEmptyTrash = false
                    onEmptyTrash()
                }) { Text("Empty", fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { confirmEmptyTrash = false }) { Text("Cancel") } },
            title = { Text("Empty trash?", fontWeight = FontWeight.Bold) },
            text = { Text("${m.trashCount} item(s) will be deleted forever.") },
            shape = RoundedCornerShape(20.dp),
            containerColor = MaterialTheme.colorScheme.surface
        )
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("Smart Cleanup", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).verticalScroll(rememberScrollState())) {
            Text(
                "${sizes.formatBytes(m.totalReclaimableBytes)} can be freed",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(16.dp)
            )
            CleanupRow("Duplicates", "${m.duplicateGroupCount} groups · ${sizes.formatBytes(m.duplicateWastedBytes)}", onDuplicatesClick)
            CleanupRow("Similar photos", "${m.similarGroupCount} groups · ${sizes.formatBytes(m.similarSavingsBytes)}", onSimilarPhotosClick)
            CleanupRow("Large files", "${m.largeFileCount} files · ${sizes.formatBytes(m.largeFilesBytes)}", onLargeFilesClick)
            CleanupRow("Trash", "${m.trashCount} items · ${sizes.formatBytes(m.trashBytes)}", onTrashClick)
            if (m.trashCount > 0) {
                OutlinedButton(
                    onClick = { confirmEmptyTrash = true },
                    modifier = Modifier.fillMaxWidth().padding(16.dp)
                ) { Text("Empty trash") }
            }
        }
    }
}

@Composable
private fun CleanupRow(label: String, detail: String, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(label) },
        supportingContent = { Text(detail) },
        trailingContent = { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

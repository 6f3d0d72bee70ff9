package com.caltarex.gallery.ui.screens.storage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.StorageBreakdown

/**
 * The storage used by each kind of media, with links to the duplicates, large files and trash.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StorageDashboardScreen(
    storageBreakdown: StorageBreakdown,
    onBack: () -> Unit,
    onDuplicatesClick: () -> Unit,
    onLargeFilesClick: () -> Unit,
    onTrashClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val b = storageBreakdown
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("Storage", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).verticalScroll(rememberScrollState())) {
            Text(
                "${b.formatBytes(b.totalBytes)} in ${b.totalCount} items",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(16.dp)
            )
            StorageRow("Photos", b.photosCount, b.formatBytes(b.photosBytes))
            StorageRow("Videos", b.videosCount, b.formatBytes(b.videosBytes))
            StorageRow("Screenshots", b.screenshotsCount, b.formatBytes(b.screenshotsBytes))
            StorageRow("Other", b.otherCount, b.formatBytes(b.otherBytes))
            HorizontalDivider()
            StorageRow("Duplicates", b.duplicateCount, "${b.formatBytes(b.duplicateWastedBytes)} wasted", onDuplicatesClick)
            StorageRow("Trash", b.trashCount, b.formatBytes(b.trashBytes), onTrashClick)
            StorageRow("Large files", null, "5 MB and more", onLargeFilesClick)
        }
    }
}

@Composable
private fun StorageRow(label: String, count: Int?, size: String, onClick: (() -> Unit)? = null) {
    ListItem(
        headlineContent = { Text(label) },
        supportingContent = { Text(if (count != null) "$count items · $size" else size) },
        trailingContent = onClick?.let { { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null) } },
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    )
}

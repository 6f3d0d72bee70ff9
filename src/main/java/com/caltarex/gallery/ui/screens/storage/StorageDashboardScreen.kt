/*
 * Renders a StorageBreakdown as a headline total and one information row per media kind, then a
 * divider and three linked rows for duplicates, trash and large files. The breakdown supplies the
 * figures and also formats its own byte counts.
 */
package com.caltarex.gallery.ui.screens.storage

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.caltarex.gallery.data.model.StorageBreakdown
import com.caltarex.gallery.ui.components.BackTopBar

/**
 * The storage used by each kind of media, with links to the duplicates, large files and trash.
 */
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
        topBar = { BackTopBar("Storage", onBack) },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).verticalScroll(rememberScrollState())) {
            // totalBytes and totalCount are shown as given rather than added up from the category
            // rows.
            Headline("${b.formatBytes(b.totalBytes)} in ${b.totalCount} items")
            // Category rows pass no onClick, so they show no arrow and cannot be tapped.
            CleanupRow("Photos", "${b.photosCount} items · ${b.formatBytes(b.photosBytes)}")
            CleanupRow("Videos", "${b.videosCount} items · ${b.formatBytes(b.videosBytes)}")
            CleanupRow("Screenshots", "${b.screenshotsCount} items · ${b.formatBytes(b.screenshotsBytes)}")
            CleanupRow("Other", "${b.otherCount} items · ${b.formatBytes(b.otherBytes)}")
            // The divider separates the plain category rows from the rows that lead to cleanup
            // screens.
            HorizontalDivider()
            CleanupRow("Duplicates", "${b.duplicateCount} items · ${b.formatBytes(b.duplicateWastedBytes)} wasted", onDuplicatesClick)
            CleanupRow("Trash", "${b.trashCount} items · ${b.formatBytes(b.trashBytes)}", onTrashClick)
            // The large files row shows fixed text rather than figures taken from the breakdown.
            CleanupRow("Large files", "5 MB and more", onLargeFilesClick)
        }
    }
}

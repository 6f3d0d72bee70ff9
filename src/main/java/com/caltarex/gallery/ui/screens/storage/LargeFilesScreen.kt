/*
 * Shows the large files as one flat lazy list with one row per item, in the order given, and hands
 * the screen frame, empty state, selection and callbacks to CleanupListScreen.
 */
package com.caltarex.gallery.ui.screens.storage

import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SdStorage
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.caltarex.gallery.data.model.MediaItem

/**
 * Files of 5 MB and more, in the order given; the chosen files are moved to trash.
 */
@Composable
fun LargeFilesScreen(
    largeFiles: List<MediaItem>,
    onBack: () -> Unit,
    onDeleteSelected: (Set<String>) -> Unit,
    onOpenMedia: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // Rows are keyed by item id alone, so largeFiles must not hold the same id twice.
    CleanupListScreen(
        title = "Large Files",
        isEmpty = largeFiles.isEmpty(),
        emptyIcon = Icons.Default.SdStorage,
        emptyTitle = "No large files",
        emptySubtitle = "No photo or video takes 5 MB or more.",
        onBack = onBack,
        onDeleteSelected = onDeleteSelected,
        onOpenMedia = onOpenMedia,
        modifier = modifier
    ) { row ->
        items(largeFiles, key = { it.id }) { item -> row(item) }
    }
}

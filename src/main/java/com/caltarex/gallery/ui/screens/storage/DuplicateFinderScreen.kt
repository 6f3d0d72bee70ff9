/*
 * Shows duplicate groups in one lazy list, a header item per group followed by one row per copy,
 * and leaves the screen frame, empty state, selection and the delete and open callbacks to
 * CleanupListScreen.
 */
package com.caltarex.gallery.ui.screens.storage

import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.caltarex.gallery.data.model.DuplicateGroup
import com.caltarex.gallery.data.model.MediaItem

/**
 * Groups of identical files; the chosen copies are moved to trash.
 */
@Composable
fun DuplicateFinderScreen(
    duplicateGroups: List<DuplicateGroup>,
    onBack: () -> Unit,
    onDeleteSelected: (Set<String>) -> Unit,
    onOpenMedia: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // The trailing lambda receives row, which draws one selectable item; every copy in every group
    // goes through it.
    CleanupListScreen(
        title = "Duplicates",
        isEmpty = duplicateGroups.isEmpty(),
        emptyIcon = Icons.Default.ContentCopy,
        emptyTitle = "No duplicates",
        emptySubtitle = "No two files share size, dimensions and type.",
        onBack = onBack,
        onDeleteSelected = onDeleteSelected,
        onOpenMedia = onOpenMedia,
        modifier = modifier
    ) { row ->
        duplicateGroups.forEach { group ->
            item(key = group.groupId) {
                GroupHeader("${group.count} copies · ${group.formattedSize} · ${group.dimensions}")
            }
            // Item keys are prefixed with the group id, so they stay unique across the whole list
            // and never equal a header key; a lazy list rejects duplicate keys at runtime.
            items(group.items, key = { group.groupId + "/" + it.id }) { item -> row(item) }
        }
    }
}

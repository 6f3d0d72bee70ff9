/*
 * Shows similar-photo groups in one lazy list, a header item per group followed by one row per
 * photo, with the screen frame, selection and callbacks handled by CleanupListScreen.
 */
package com.caltarex.gallery.ui.screens.storage

import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.SimilarPhotoGroup

/**
 * Groups of similar photos; the chosen photos are moved to trash.
 */
@Composable
fun SimilarPhotosScreen(
    similarPhotoGroups: List<SimilarPhotoGroup>,
    onBack: () -> Unit,
    onDeleteSelected: (Set<String>) -> Unit,
    onOpenMedia: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    CleanupListScreen(
        title = "Similar Photos",
        isEmpty = similarPhotoGroups.isEmpty(),
        emptyIcon = Icons.Default.PhotoLibrary,
        emptyTitle = "No similar photos",
        emptySubtitle = "No photos were taken close together in a series.",
        onBack = onBack,
        onDeleteSelected = onDeleteSelected,
        onOpenMedia = onOpenMedia,
        modifier = modifier
    ) { row ->
        similarPhotoGroups.forEach { group ->
            item(key = group.id) {
                // The header counts all photos in the group as given, not the ones chosen.
                GroupHeader("${group.title} · ${group.items.size} photos")
            }
            // Keys join group id and item id, so they stay unique in the list even if one photo
            // sits in two groups, and never equal a header key.
            items(group.items, key = { group.id + "/" + it.id }) { item -> row(item) }
        }
    }
}

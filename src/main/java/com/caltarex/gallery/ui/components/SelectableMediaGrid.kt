/*
 * Shows either an empty state or a media grid, and turns a tap into a selection toggle or an open
 * depending on isSelectionMode. The grid receives the selection, date sections and optional header
 * unchanged.
 */
package com.caltarex.gallery.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.DateSection
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaItem

/**
 * [items] in a [MediaGrid], or the empty state when there are none. In selection mode a tap
 * toggles the item instead of opening it; a long press goes to [onItemLongClick] in both modes.
 */
@Composable
fun SelectableMediaGrid(
    items: List<MediaItem>,
    selectedIds: Set<String>,
    isSelectionMode: Boolean,
    columns: GridColumns,
    onToggleSelection: (String) -> Unit,
    onItemClick: (MediaItem) -> Unit,
    onItemLongClick: (MediaItem) -> Unit,
    emptyIcon: ImageVector,
    emptyTitle: String,
    emptySubtitle: String,
    modifier: Modifier = Modifier,
    sections: List<DateSection> = emptyList(),
    headerContent: @Composable (() -> Unit)? = null
) {
    // With no items, sections and headerContent are not shown at all; only the empty state is.
    if (items.isEmpty()) {
        EmptyState(icon = emptyIcon, title = emptyTitle, subtitle = emptySubtitle, modifier = modifier)
    } else {
        // The tap lambda uses isSelectionMode as captured in this composition. The padding leaves
        // 80dp below the last row but only 2dp on the other sides.
        MediaGrid(
            items = items,
            sections = sections,
            selectedIds = selectedIds,
            isSelectionMode = isSelectionMode,
            onItemClick = { item ->
                if (isSelectionMode) onToggleSelection(item.id) else onItemClick(item)
            },
            onItemLongClick = onItemLongClick,
            columns = columns.count,
            headerContent = headerContent,
            modifier = modifier,
            contentPadding = PaddingValues(2.dp, 2.dp, 2.dp, 80.dp)
        )
    }
}

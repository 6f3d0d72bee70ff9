/*
 * Shows a media collection as a fixed-column lazy grid split into date sections, each a full-width
 * header row followed by square thumbnails, with an optional custom row at the very top. Sections
 * come from the caller or are grouped from the flat item list. A flat grid index for every section
 * header is computed once, then used both to work out which section sits at the top of the
 * viewport and to jump to a section picked on the timeline scrubber overlay. Selection state and
 * click handling stay with the caller through selectedIds and the two callbacks.
 */
package com.caltarex.gallery.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltarex.gallery.data.model.DateSection
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.util.TimelineHelper
import kotlinx.coroutines.launch

@Composable
fun MediaGrid(
    items: List<MediaItem> = emptyList(),
    sections: List<com.caltarex.gallery.data.model.DateSection> = emptyList(),
    selectedIds: Set<String>,
    isSelectionMode: Boolean,
    onItemClick: (MediaItem) -> Unit,
    onItemLongClick: (MediaItem) -> Unit,
    columns: Int = 3,
    headerContent: @Composable (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    gridState: LazyGridState = rememberLazyGridState(),
    contentPadding: PaddingValues = PaddingValues(2.dp),
    enableScrubber: Boolean = true
) {
    // The scrubber callback is not a suspend function, so scrolling is launched in this
    // composition-bound scope.
    val coroutineScope = androidx.compose.runtime.rememberCoroutineScope()
    
    // Non-empty sections win and items is then ignored; only when sections is empty are the items
    // grouped by date here. Either list changing triggers a recompute.
    val activeSections = remember(sections, items) {
        if (sections.isNotEmpty()) {
            sections
        } else {
            TimelineHelper.groupMediaByDate(items)
        }
    }

    // Memoize section mappings. Re-calculated only when sections or the header content change.
    // We include headerContent here because adding a header shifts the indices.
    val sectionGridIndices = remember(activeSections, headerContent) {
        // Example: with a header and sections of 4 and 2 items the result is [1, 6], because index
        // 1 is the first date header, 2–5 are its thumbnails and 6 is the next header. This must
        // follow the exact order in which the grid below emits its items.
        val indices = mutableListOf<Int>()
        // Start at index 1 if global headerContent is present (it occupies 1 item in span)
        var currentIndex = if (headerContent != null) 1 else 0
        
        activeSections.forEach { section ->
            indices.add(currentIndex)
            // 1 header (takes a full row span) + items count
            currentIndex += section.items.size + 1 
        }
        indices
    }
    // Titles keep the same order as sectionGridIndices, so a scrubber position is also an index
    // into that list.
    val sectionHeaders = remember(activeSections) { activeSections.map { it.headerTitle } }

    // Tracking active section index based on gridState
    val activeSectionIndex by remember(sectionGridIndices) {
        // derivedStateOf means readers recompose only when the resulting section changes, not on
        // every scrolled pixel. Example with [1, 6]: topIndex 0, the custom header, finds no
        // match, so -1 is coerced to 0; topIndex 7 gives 1.
        derivedStateOf {
            val topIndex = gridState.firstVisibleItemIndex
            sectionGridIndices.indexOfLast { it <= topIndex }.coerceAtLeast(0)
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = contentPadding,
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            if (headerContent != null) {
                // Spanning all columns makes this row a single grid index, which the offset of 1
                // above relies on.
                item(
                    key = "top_custom_header",
                    span = { GridItemSpan(columns) },
                    contentType = "header_content"
                ) {
                    headerContent()
                }
            }

            // Header keys carry a prefix and thumbnails use their item ids. Lazy layouts require
            // keys to be unique, so the same item id must not appear in two sections.
            activeSections.forEach { section ->
                item(
                    key = "header_${section.id}",
                    span = { GridItemSpan(columns) },
                    contentType = "date_header"
                ) {
                    DateHeader(title = section.headerTitle, itemCount = section.items.size)
                }

                // A shared content type lets thumbnail compositions be reused for one another but
                // not for header rows.
                items(
                    items = section.items,
                    key = { item -> item.id },
                    contentType = { "media_thumbnail" }
                ) { item ->
                    MediaGridItem(
                        item = item,
                        isSelected = selectedIds.contains(item.id),
                        isSelectionMode = isSelectionMode,
                        onClick = { onItemClick(item) },
                        onLongClick = { onItemLongClick(item) }
                    )
                }
            }
        }

        // Timeline Scrubber Overlay
        if (enableScrubber && sectionHeaders.size >= 2) {
            // Shown only when there are at least two sections. An index outside sectionGridIndices
            // falls back to grid index 0, the very top of the grid.
            TimelineScrubber(
                sections = sectionHeaders,
                currentSectionIndex = activeSectionIndex,
                onSectionSelected = { index ->
                    val targetGridIndex = sectionGridIndices.getOrNull(index) ?: 0
                    coroutineScope.launch {
                        // The jump is immediate, with no animation. Each tap starts a new
                        // coroutine.
                        scrollToSection(gridState, targetGridIndex)
                    }
                },
                isScrolling = gridState.isScrollInProgress,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(bottom = 80.dp)
            )
        }
    }
}

/**
 * Title on the left and count on the right. The count always reads "items", even for 1 or 0.
 */
@Composable
private fun DateHeader(title: String, itemCount: Int, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            letterSpacing = 0.5.sp
        )
        Text(
            text = "$itemCount items",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/**
 * One square thumbnail: a tap and a long press go to the callbacks; in selection mode a check mark
 * shows whether the item is selected. Videos show their duration and favorites a heart.
 */
@Composable
private fun MediaGridItem(
    item: MediaItem,
    isSelected: Boolean,
    isSelectionMode: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    // The square ratio takes its width from the grid cell, so every tile's height follows the
    // column count.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
    ) {
        MediaArtwork(item = item, modifier = Modifier.fillMaxSize())
        // The duration label appears only for videos, in the bottom-right corner.
        if (item.type == MediaType.VIDEO) {
            Text(
                text = item.formattedDuration(),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.align(Alignment.BottomEnd).padding(4.dp)
            )
        }
        if (item.isFavorite) {
            Icon(
                Icons.Default.Favorite,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.align(Alignment.BottomStart).padding(4.dp)
            )
        }
        // The circle appears on every tile while selecting, but it only has an accessibility
        // description when the tile is selected. The dark circular background keeps the white
        // outline visible on light images.
        if (isSelectionMode) {
            Icon(
                if (isSelected) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                contentDescription = if (isSelected) "Selected" else null,
                tint = if (isSelected) MaterialTheme.colorScheme.primary else Color.White,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .background(Color.Black.copy(alpha = 0.3f), androidx.compose.foundation.shape.CircleShape)
            )
        }
    }
}

/**
 * scrollToItem puts the target item at the top of the viewport. It suspends, which is why callers
 * launch it in a coroutine.
 */
private suspend fun scrollToSection(gridState: LazyGridState, index: Int) {
    gridState.scrollToItem(index)
}

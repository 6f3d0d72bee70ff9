/*
 * Lists memory collections in a two-column grid. The first collection spans the full width as a
 * 16:9 card, and the rest follow as square cards under a header. The screen holds no state: a tap
 * hands the collection to onCollectionClick, and both the top-bar button and the pull gesture call
 * the same onRefresh. The title, the refresh icon and the header are fixed lambdas taken from
 * MemoriesScreenSingletons, and MemoryCard draws every card with the aspect ratio its caller
 * chooses.
 */
package com.caltarex.gallery.ui.screens.memories

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.MemoryCollection
import com.caltarex.gallery.ui.components.EmptyState
import com.caltarex.gallery.ui.components.MediaArtwork

/**
 * The memory collections: the first one large, the rest under "More Collections". Refresh by the
 * top bar action or by pulling down.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MemoriesScreen(
    memories: List<MemoryCollection>,
    onCollectionClick: (MemoryCollection) -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = MemoriesScreenSingletons.title,
                actions = {
                    IconButton(onClick = onRefresh, content = MemoriesScreenSingletons.refreshIcon)
                }
            )
        }
    ) { paddingValues ->
        PullToRefreshBox(
            isRefreshing = false,
            onRefresh = onRefresh,
            modifier = Modifier.fillMaxSize().padding(paddingValues)
        ) {
            // This check has to come before the grid, because the featured card calls
            // memories.first(), which throws on an empty list.
            if (memories.isEmpty()) {
                EmptyState(
                    icon = Icons.Default.AutoAwesome,
                    title = "No memories yet",
                    subtitle = "Memories appear as your library grows."
                )
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    contentPadding = PaddingValues(12.dp),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // GridItemSpan(maxLineSpan) makes the item take the whole row, meaning both
                    // columns, so the featured card sits alone on the first line.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        // Because the card fills its cell width, its height is width × 9/16; a
                        // 320dp-wide card, for example, is 180dp tall.
                        MemoryCard(memories.first(), 16f / 9f, onCollectionClick)
                    }
                    // With exactly one memory there is no header and no square cards, only the
                    // featured one.
                    if (memories.size > 1) {
                        item(span = { GridItemSpan(maxLineSpan) }, content = MemoriesScreenSingletons.moreCollectionsHeader)
                        // drop(1) skips the memory already shown as featured. Compose lazy grids
                        // throw on duplicate keys, so collection ids must be unique in the list.
                        // Each square card fills one of the two columns.
                        items(memories.drop(1), key = { it.id }) { memory ->
                            MemoryCard(memory, 1f, onCollectionClick)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one collection as its cover artwork above a bold title and a line giving the subtitle and
 * item count. A tap hands the whole collection to onClick.
 */
@Composable
private fun MemoryCard(memory: MemoryCollection, aspectRatio: Float, onClick: (MemoryCollection) -> Unit) {
    // Padding comes before clip and clickable, so the 4dp gap is outside the tappable, rounded
    // area. Clipping before clickable keeps the press ripple inside the rounded corners.
    Column(
        modifier = Modifier
            .padding(4.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable { onClick(memory) }
    ) {
        // fillMaxWidth plus aspectRatio sets the height from the width. The artwork is clipped
        // again so the image keeps its rounded corners apart from the text below it.
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(aspectRatio).clip(RoundedCornerShape(16.dp))) {
            MediaArtwork(memory.coverItem, Modifier.fillMaxSize())
        }
        Text(memory.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 6.dp))
        // With subtitle "Summer" and photoCount 24, this line reads "Summer · 24 items".
        Text(
            "${memory.subtitle} · ${memory.photoCount} items",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

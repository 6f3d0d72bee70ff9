/*
 * Shows one collection as a header with the cover image, titles and a play button, followed by a
 * three-column grid of its items. A local isPlaying flag switches the whole screen to
 * MemoryPlayerScreen for just this memory. Leaving the slideshow clears the flag and returns to
 * the grid rather than calling this screen's onBack. The grid has no selection, and both tap and
 * long press go to onItemClick.
 */
package com.caltarex.gallery.ui.screens.memories

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MemoryCollection
import com.caltarex.gallery.ui.components.MediaArtwork
import com.caltarex.gallery.ui.components.MediaGrid

/** One memory collection: its cover and titles, a slideshow, and the grid of its items. */
@Composable
fun MemoryViewerScreen(
    memory: MemoryCollection,
    onBack: () -> Unit,
    onItemClick: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // This uses remember rather than rememberSaveable, so a running slideshow is not restored
    // after the activity is recreated.
    var isPlaying by remember { mutableStateOf(false) }
    if (isPlaying) {
        // Only this memory is passed in, so the slideshow covers its items alone. If it has no
        // items, the player calls the lambda at once and the grid comes back.
        MemoryPlayerScreen(memories = listOf(memory), initialMemoryId = memory.id, onBack = { isPlaying = false }, modifier = modifier)
        return
    }
    // The selection is fixed as empty and off, and long press is routed to onItemClick, so a long
    // press opens the item just as a tap does.
    MediaGrid(
        items = memory.items,
        selectedIds = emptySet(),
        isSelectionMode = false,
        onItemClick = onItemClick,
        onItemLongClick = onItemClick,
        columns = 3,
        headerContent = {
            Box(modifier = Modifier.fillMaxWidth().height(280.dp)) {
                MediaArtwork(memory.coverItem, Modifier.fillMaxSize())
                // Box children are stacked in call order, so this gradient is drawn over the
                // artwork. It darkens the top (0.4 alpha) behind the back button and the bottom
                // (0.7 alpha) behind the white text, and leaves the middle clear.
                Box(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.4f), Color.Transparent, Color.Black.copy(alpha = 0.7f)))
                    )
                )
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.statusBarsPadding().padding(4.dp),
                    content = MemoryViewerScreenSingletons.backIcon
                )
                Column(modifier = Modifier.align(Alignment.BottomStart).padding(16.dp)) {
                    Text(memory.title, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                    Text("${memory.subtitle} · ${memory.dateRange}", color = Color.White, style = MaterialTheme.typography.bodyMedium)
                    Text("${memory.photoCount} items", color = Color.White, style = MaterialTheme.typography.labelSmall)
                }
                // Setting the flag causes a recomposition that takes the early return above and
                // shows the player instead of the grid.
                Button(onClick = { isPlaying = true }, modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null)
                    Text("Play ${memory.title}")
                }
            }
        },
        modifier = modifier,
        enableScrubber = false
    )
}

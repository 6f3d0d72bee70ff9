/*
 * Plays a slideshow by flattening the chosen memories into a list of (memory, item) pairs and
 * showing them in a HorizontalPager. An effect keyed on the current page advances the pager after
 * each pause. The overlay reads the same current page to show the owning memory's title and a
 * 1-based position counter. The screen leaves only through onBack, from the close button or on its
 * own when there is nothing to show.
 */
package com.caltarex.gallery.ui.screens.memories

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.MemoryCollection
import kotlinx.coroutines.delay

/**
 * Slideshow of the memories' items, starting with the memory [initialMemoryId] and going on through
 * the ones after it; each slide stays three seconds, and the last one stays.
 */
@Composable
fun MemoryPlayerScreen(
    memories: List<MemoryCollection>,
    initialMemoryId: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val slides = remember(memories, initialMemoryId) {
        // indexOfFirst returns -1 when the id is missing, and the clamp turns that into 0, so an
        // unknown id plays from the first memory. For example, with [A, B, C] and B's id, start is
        // 1.
        val start = memories.indexOfFirst { it.id == initialMemoryId }.coerceAtLeast(0)
        // Each slide keeps its memory next to the item, so the overlay can show the title of the
        // collection the current item belongs to.
        memories.drop(start).flatMap { memory -> memory.items.map { memory to it } }
    }
    if (slides.isEmpty()) {
        // Calling onBack from an effect runs it once, after composition, rather than during the
        // composition pass. The early return skips the pager, which would have no pages.
        LaunchedEffect(Unit) { onBack() }
        return
    }
    val pagerState = rememberPagerState { slides.size }
    // The effect restarts whenever the page changes, by timer or by swipe, so every page gets a
    // fresh 3000ms. For 3 slides it goes 0 → 1 → 2; on page 2 (lastIndex 2) nothing scrolls, so
    // the last slide stays.
    LaunchedEffect(pagerState.currentPage) {
        delay(3000)
        if (pagerState.currentPage < slides.lastIndex) pagerState.animateScrollToPage(pagerState.currentPage + 1)
    }
    Box(modifier = modifier.fillMaxSize().background(Color.Black)) {
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            MemoryViewerScreenSingletons.slideArtwork(slides[page].second)
        }
        // The clamp keeps the index inside slides if the list shrinks while the pager still
        // reports an older, higher page.
        val (memory, _) = slides[pagerState.currentPage.coerceAtMost(slides.lastIndex)]
        Row(
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack, content = MemoryViewerScreenSingletons.closeSlideshowIcon)
            Column {
                Text(memory.title, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text("${pagerState.currentPage + 1} / ${slides.size}", color = Color.White, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/*
 * Draws a narrow vertical scrubber beside a sectioned list, with a rail, a thumb and a floating
 * label bubble. A drag maps the finger's height to a section index, gives a haptic tick when that
 * index changes and reports the index through the callback. When no drag is active, the thumb and
 * bubble follow the caller's currentSectionIndex instead. A LaunchedEffect keyed on the drag and
 * scroll flags shows the bubble, then hides it 1.2 seconds after both stop. The thumb and the
 * bubble use the same offset formula, so they always sit at the same height.
 */
package com.caltarex.gallery.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.caltarex.gallery.util.HapticFeedbackHelper
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

@Composable
fun TimelineScrubber(
    sections: List<String>,
    currentSectionIndex: Int,
    onSectionSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    isScrolling: Boolean = false
) {
    // With fewer than two sections nothing is drawn, and this also keeps every (sections.size - 1)
    // divisor below nonzero.
    if (sections.size < 2) return

    var isDragging by remember { mutableStateOf(false) }
    // Starts at 1 and is clamped to at least 1 on every resize, so the drag handlers never divide
    // by zero.
    var heightPx by remember { mutableFloatStateOf(1f) }
    // Finger position as a fraction from 0 to 1 of the whole box height, not of the shorter rail.
    var dragFraction by remember { mutableFloatStateOf(0f) }
    var showBubble by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // -1 matches no section, so the first drag always gives a tick; it is not reset on drag end,
    // so a new drag that starts on the last ticked section stays silent.
    var lastHapticSectionIndex by remember { mutableStateOf(-1) }
    // The drag handlers outlive recompositions, so they call the latest callback (and its grid
    // indices) through this.
    val currentOnSectionSelected by rememberUpdatedState(onSectionSelected)

    // The fraction is rounded to the nearest section, e.g. five sections and fraction 0.6 give 0.6
    // * 4 = 2.4, which rounds to index 2.
    val activeIndex = if (isDragging) {
        (dragFraction * (sections.size - 1)).roundToInt().coerceIn(0, sections.size - 1)
    } else {
        currentSectionIndex.coerceIn(0, sections.size - 1)
    }
    val activeSection = sections.getOrElse(activeIndex) { "" }

    // Controls how long the bubble stays and when it disappears
    LaunchedEffect(isDragging, isScrolling) {
        // A change of either key cancels a pending delay, so a new drag or scroll within 1.2
        // seconds keeps the bubble showing.
        if (isDragging || isScrolling) {
            showBubble = true
        } else {
            delay(1200) // Lingers smoothly for 1.2 seconds once finished
            showBubble = false
        }
    }

    Box(
        modifier = modifier
            .fillMaxHeight()
            .width(44.dp)
            .onSizeChanged { heightPx = it.height.toFloat().coerceAtLeast(1f) }
            .pointerInput(sections.size) {
                // The key restarts the detector when the section count changes, so the handlers
                // use the new size. Each vertical move turns the fraction back into pixels and
                // adds the delta: height 1000, fraction 0.5 and a move of 30 give 530, so the
                // fraction becomes 0.53.
                detectVerticalDragGestures(
                    onDragStart = { offset ->
                        isDragging = true
                        dragFraction = (offset.y / heightPx).coerceIn(0f, 1f)
                        val sectionIndex = (dragFraction * (sections.size - 1)).roundToInt()
                            .coerceIn(0, sections.size - 1)
                        if (sectionIndex != lastHapticSectionIndex) {
                            // The tick fires only when the rounded index changes, but the callback
                            // is called on every drag event, even for the same index.
                            lastHapticSectionIndex = sectionIndex
                            HapticFeedbackHelper.performScrub(context)
                        }
                        currentOnSectionSelected(sectionIndex)
                    },
                    onDragEnd = {
                        isDragging = false
                    },
                    onDragCancel = {
                        isDragging = false
                    },
                    onVerticalDrag = { _, dragAmount ->
                        val currentY = dragFraction * heightPx + dragAmount
                        dragFraction = (currentY / heightPx).coerceIn(0f, 1f)
                        val sectionIndex = (dragFraction * (sections.size - 1)).roundToInt()
                            .coerceIn(0, sections.size - 1)
                        if (sectionIndex != lastHapticSectionIndex) {
                            lastHapticSectionIndex = sectionIndex
                            HapticFeedbackHelper.performScrub(context)
                        }
                        currentOnSectionSelected(sectionIndex)
                    }
                )
            },
        contentAlignment = Alignment.CenterEnd
    ) {
        // Vertical rail of the bar
        Box(
            modifier = Modifier
                .padding(end = 6.dp)
                .fillMaxHeight(0.7f)
                .width(4.dp)
                .clip(CircleShape)
                .background(
                    Color.White.copy(alpha = if (isDragging || showBubble) 0.35f else 0.15f)
                )
        )

        // Cursor/thumb
        val thumbSize = if (isDragging) 12.dp else 8.dp
        Box(
            modifier = Modifier
                .offset {
                    // The box aligns its content to CenterEnd, so y is measured from the vertical
                    // center. With height 1000, ratio 0 gives 0 - 350 = -350 and ratio 1 gives 700
                    // - 350 = 350, spanning the centered rail that is 70% tall.
                    val rawRatio = if (isDragging) dragFraction else {
                        (currentSectionIndex.toFloat() / (sections.size - 1)).coerceIn(0f, 1f)
                    }
                    IntOffset(
                        x = 0,
                        y = (heightPx * 0.7f * rawRatio).roundToInt() - (heightPx * 0.35f).roundToInt()
                    )
                }
                .padding(end = 4.dp)
                .size(thumbSize)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primary)
                .shadow(4.dp, CircleShape)
        )

        // Bubble showing the active section
        val bubbleEnter = fadeIn() + scaleIn()
        val bubbleExit = fadeOut() + scaleOut()

        // The bubble shows only when the label is not blank. The x offset of -120 is in raw
        // pixels, not dp, and places the bubble to the left of the rail.
        AnimatedVisibility(
            visible = showBubble && activeSection.isNotBlank(),
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .offset {
                    // Same ratio and y formula as the thumb, so the bubble moves with it.
                    val rawRatio = if (isDragging) dragFraction else {
                        (currentSectionIndex.toFloat() / (sections.size - 1)).coerceIn(0f, 1f)
                    }
                    IntOffset(
                        x = -120,
                        y = (heightPx * 0.7f * rawRatio).roundToInt() - (heightPx * 0.35f).roundToInt()
                    )
                },
            enter = bubbleEnter,
            exit = bubbleExit
        ) {
            Box(
                modifier = Modifier
                    .shadow(12.dp, RoundedCornerShape(16.dp))
                    .clip(RoundedCornerShape(16.dp))
                    .background(
                        Brush.verticalGradient(
                            listOf(Color(0xEE1E212D), Color(0xDD141722))
                        )
                    )
                    .padding(horizontal = 14.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // A single line keeps the bubble's height fixed, so long labels do not change
                // where it sits next to the thumb.
                Text(
                    text = activeSection,
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1
                )
            }
        }
    }
}

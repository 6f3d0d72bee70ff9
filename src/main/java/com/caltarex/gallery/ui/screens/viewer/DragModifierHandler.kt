/*
 * Turns raw pointer events into zoom, pan and swipe-to-dismiss for the viewer, and writes the
 * results into Animatables and callbacks that the caller owns. Each gesture is handled on its own:
 * every event goes to one of three branches, chosen by pointer count, by the current scale and by
 * a sticky pinch flag. Two or more pointers pinch and pan, one pointer pans while zoomed, and one
 * pointer at about 1x may become a downward dismiss drag. When every pointer has lifted, the code
 * settles the gesture by resetting a pinch that ended near 1x and by finishing or undoing a
 * dismiss drag. Animation work is launched on coroutineScope, so the event loop never waits for
 * it.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

class DragModifierHandler(
    private val isActive: Boolean,
    private val scaleAnim: Animatable<Float, AnimationVector1D>,
    private val dismissOffsetY: Animatable<Float, AnimationVector1D>,
    private val coroutineScope: CoroutineScope,
    private val onDismissProgress: (Float) -> Unit,
    private val onZoomChanged: (Boolean) -> Unit,
    private val offsetXAnim: Animatable<Float, AnimationVector1D>,
    private val offsetYAnim: Animatable<Float, AnimationVector1D>,
    private val viewSize: MutableState<IntSize>,
    private val onDismiss: () -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
            // isActive is fixed when the handler is built; when it is false nothing is consumed,
            // so every event reaches other handlers.
            if (!isActive) return
            awaitEachGesture {
                // A down that another handler has already consumed still starts tracking, because
                // requireUnconsumed is false.
                val down = awaitFirstDown(requireUnconsumed = false)
                // These flags reset for each gesture. isPinching stays true until every pointer
                // lifts, so lifting one finger of a pinch starts neither a pan nor a dismiss.
                var isPinching = false
                var isDismissDragging = false
                var directionDecided = false
                var totalDy = 0f
                var totalDx = 0f
                // dy is measured from the last position this loop saw, while dx comes from each
                // change's previousPosition.
                var lastY = down.position.y
                do {
                    val event = awaitPointerEvent()
                    val pointerCount = event.changes.size
                    val currentScale = scaleAnim.value
                    // Scales up to 1.05 count as not zoomed, so a nearly-1x image can still be
                    // dragged to dismiss.
                    val isZoomed = currentScale > 1.05f
                    when {
                        pointerCount >= 2 -> {
                            isPinching = true
                            isDismissDragging = false
                            // A second finger cancels any dismiss drag in progress, and progress
                            // is reported as 0.
                            if (dismissOffsetY.value != 0f) {
                                coroutineScope.launch {
                                    resetDismissOffset(dismissOffsetY)
                                }
                                onDismissProgress(0f)
                            }
                            val zoomChange = event.calculateZoom()
                            val panChange = event.calculatePan()
                            // Each event scales the target of the running animation, not its
                            // lagging value, so a fast pinch keeps all of its zoom.
                            val newScale = (scaleAnim.targetValue * zoomChange).coerceIn(1f, 5f)
                            coroutineScope.launch {
                                animateScale(scaleAnim, newScale)
                            }
                            onZoomChanged(newScale > 1.05f)
                            if (newScale > 1f) {
                                // Pan is clamped to half the extra size. For example, a width of
                                // 1000 at scale 2 gives a limit of 1000 * 1 / 2 = 500, so x stays
                                // within ±500.
                                val maxOffsetX =
                                    ((viewSize.value.width * (newScale - 1f)) / 2f).coerceAtLeast(0f)
                                val maxOffsetY =
                                    ((viewSize.value.height * (newScale - 1f)) / 2f).coerceAtLeast(0f)
                                val newX =
                                    (offsetXAnim.value + panChange.x).coerceIn(-maxOffsetX, maxOffsetX)
                                val newY =
                                    (offsetYAnim.value + panChange.y).coerceIn(-maxOffsetY, maxOffsetY)
                                coroutineScope.launch {
                                    snapPinchOffset(offsetXAnim, newX, offsetYAnim, newY)
                                }
                            } else {
                                coroutineScope.launch { resetOffset(offsetXAnim, offsetYAnim) }
                            }
                            // Only moved changes are consumed, so handlers below see the pinch as
                            // handled.
                            event.changes.forEach { if (it.positionChanged()) it.consume() }
                        }

                        // This branch uses the animated value rather than the target, so it can
                        // lag during a zoom animation.
                        isZoomed && pointerCount == 1 && !isPinching -> {
                            val panChange = event.calculatePan()
                            // A zero pan consumes nothing and launches nothing.
                            if (panChange != Offset.Zero) {
                                val maxOffsetX =
                                    ((viewSize.value.width * (currentScale - 1f)) / 2f).coerceAtLeast(0f)
                                val maxOffsetY =
                                    ((viewSize.value.height * (currentScale - 1f)) / 2f).coerceAtLeast(
                                        0f
                                    )
                                val newX =
                                    (offsetXAnim.value + panChange.x).coerceIn(-maxOffsetX, maxOffsetX)
                                val newY =
                                    (offsetYAnim.value + panChange.y).coerceIn(-maxOffsetY, maxOffsetY)
                                coroutineScope.launch {
                                    snapPanOffset(offsetXAnim, newX, offsetYAnim, newY)
                                }
                                event.changes.forEach { if (it.positionChanged()) it.consume() }
                            }
                        }

                        !isZoomed && pointerCount == 1 && !isPinching -> {
                            // If there are no changes, the break leaves the do-while and goes
                            // straight to settlement.
                            val change = event.changes.firstOrNull() ?: break
                            val dy = change.position.y - lastY
                            val dx = change.position.x - change.previousPosition.x
                            totalDx += dx
                            totalDy += dy
                            lastY = change.position.y
                            // Lock the drag direction once; only a mostly downward drag dismisses
                            if (!directionDecided && (abs(totalDy) > 16f || abs(totalDx) > 16f)) {
                                directionDecided = true
                                val vertical = totalDy > 12f && totalDy > abs(totalDx) * 0.75f
                                if (vertical) isDismissDragging = true
                            }
                            if (isDismissDragging) {
                                // Only dismiss drags consume, so horizontal drags stay available
                                // to other handlers.
                                change.consume()
                                // Dragging back up stops at 0 and never goes above the rest
                                // position.
                                val newY = (dismissOffsetY.value + dy).coerceAtLeast(0f)
                                coroutineScope.launch {
                                    snapDismissOffset(dismissOffsetY, newY)
                                }
                                // Progress is passed as the raw offset in pixels, not as a
                                // fraction.
                                onDismissProgress(newY)
                            }
                        }
                    }
                } while (event.changes.any { it.pressed })
                // This check reads the animated scale, which may not have reached the last pinch
                // target yet.
                if (isPinching && scaleAnim.value < 1.05f) {
                    coroutineScope.launch {
                        resetZoomAndOffset(scaleAnim, offsetXAnim, offsetYAnim, onZoomChanged)
                    }
                }
                if (isDismissDragging) {
                    val currentY = dismissOffsetY.value
                    // For example, a release at 200 goes on to dismiss, while a release at 150
                    // restores the drag.
                    val dismissThreshold = 180f
                    if (currentY > dismissThreshold) {
                        coroutineScope.launch {
                            animateOffScreenThenDismiss(
                                dismissOffsetY,
                                onDismiss,
                                viewSize
                            )
                        }
                    } else {
                        coroutineScope.launch {
                            resetDismissProgress(dismissOffsetY, onDismissProgress)
                        }
                    }
                }
            }
    }
}

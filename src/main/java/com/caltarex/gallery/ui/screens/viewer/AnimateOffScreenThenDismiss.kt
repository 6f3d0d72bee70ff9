/*
 * Slides the dismiss offset down one full view height over 200 ms, then calls onDismiss.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

internal suspend fun animateOffScreenThenDismiss(
    dismissOffsetY: Animatable<Float, AnimationVector1D>,
    onDismiss: () -> Unit,
    viewSize: MutableState<IntSize>
) {
    val size = viewSize.value
    // Falls back to 1600 px while the view height is not yet known
    val screenH = if (size.height > 0) size.height.toFloat() else 1600f
    // animateTo suspends until the tween ends. For example, a 2400 px tall view ends at offset
    // 2400.
    dismissOffsetY.animateTo(
        screenH,
        tween(200, easing = FastOutSlowInEasing)
    )
    // This runs only after the slide completes. A competing animateTo or snapTo cancels the slide
    // and skips this call.
    onDismiss()
}

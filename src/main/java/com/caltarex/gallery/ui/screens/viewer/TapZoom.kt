/*
 * Toggles zoom on a tap. Above scale 1.15 it reports unzoomed and animates scale and both offsets
 * back. Otherwise it zooms to 2.5 and pans toward the tapped point. Each animation is launched in
 * its own coroutine in this scope, so the calls run at the same time and the function returns at
 * once.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.tapZoom(
    scaleAnim: Animatable<Float, AnimationVector1D>,
    onZoomChanged: (Boolean) -> Unit,
    tapOffset: Offset,
    offsetXAnim: Animatable<Float, AnimationVector1D>,
    offsetYAnim: Animatable<Float, AnimationVector1D>,
    viewSize: MutableState<IntSize>,
) {
    val isZoomed = scaleAnim.value > 1.15f
    if (isZoomed) {
        onZoomChanged(false)
        launch { with(TapZoomReset(scaleAnim)) { invoke() } }
        launch { resetOffsetX(offsetXAnim) }
        launch { resetOffsetY(offsetYAnim) }
        return
    }

    val targetScale = 2.5f
    val size = viewSize.value
    val cx = size.width / 2f
    val cy = size.height / 2f

    // The pan limit is half the extra size at 2.5x. For a 1000 px wide view it is 1000 * 1.5 / 2 =
    // 750.
    val maxPanX = (size.width * (targetScale - 1f) / 2f).coerceAtLeast(0f)
    val maxPanY = (size.height * (targetScale - 1f) / 2f).coerceAtLeast(0f)

    // Pan so the tapped point moves toward the view center, kept within the zoomed bounds.
    val tx = (-(tapOffset.x - cx) * (targetScale - 1f)).coerceIn(-maxPanX, maxPanX)
    // Example in that view: a tap at x 700 gives -(700 - 500) * 1.5 = -300, which is inside ±750
    // and is kept.
    val ty = (-(tapOffset.y - cy) * (targetScale - 1f)).coerceIn(-maxPanY, maxPanY)

    onZoomChanged(true)
    launch { animateScale(scaleAnim, targetScale) }
    launch { animateOffsetX(offsetXAnim, tx) }
    launch { animateOffsetY(offsetYAnim, ty) }
}

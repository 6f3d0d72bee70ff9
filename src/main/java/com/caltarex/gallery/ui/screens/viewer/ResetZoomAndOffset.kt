/*
 * Returns a zoomed view to scale 1 and zero pan, then reports it is unzoomed.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun resetZoomAndOffset(
    scaleAnim: Animatable<Float, AnimationVector1D>,
    offsetXAnim: Animatable<Float, AnimationVector1D>,
    offsetYAnim: Animatable<Float, AnimationVector1D>,
    onZoomChanged: (Boolean) -> Unit
) {
    // Sequential: each animateTo suspends until it finishes or is cancelled.
    scaleAnim.animateTo(1f)
    offsetXAnim.animateTo(0f)
    offsetYAnim.animateTo(0f)
    onZoomChanged(false)
}

package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapPanOffset(
    offsetXAnim: Animatable<Float, AnimationVector1D>,
    newX: Float,
    offsetYAnim: Animatable<Float, AnimationVector1D>,
    newY: Float
) {
    // Same steps as snapPinchOffset: X snaps first, then Y, each cancelling its running animation.
    offsetXAnim.snapTo(newX)
    offsetYAnim.snapTo(newY)
}

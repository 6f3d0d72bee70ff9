/*
 * Sets the X and Y offsets directly, cancelling any animation running on either.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapPinchOffset(
    offsetXAnim: Animatable<Float, AnimationVector1D>,
    newX: Float,
    offsetYAnim: Animatable<Float, AnimationVector1D>,
    newY: Float
) {
    // X and Y are separate Animatables, so each snap suspends on its own.
    offsetXAnim.snapTo(newX)
    offsetYAnim.snapTo(newY)
}

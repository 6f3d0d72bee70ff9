/*
 * Jumps both offsets to zero without animation, cancelling any animation running on either.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun resetOffset(
    offsetXAnim: Animatable<Float, AnimationVector1D>,
    offsetYAnim: Animatable<Float, AnimationVector1D>
) {
    offsetXAnim.snapTo(0f)
    offsetYAnim.snapTo(0f)
}

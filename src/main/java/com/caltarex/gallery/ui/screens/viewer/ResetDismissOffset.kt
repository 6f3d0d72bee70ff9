/*
 * Jumps the dismiss drag offset straight back to zero, without animating.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun resetDismissOffset(dismissOffsetY: Animatable<Float, AnimationVector1D>) {
    dismissOffsetY.snapTo(0f)
}

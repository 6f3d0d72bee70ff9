/*
 * Moves the dismiss offset straight to newDismissY with no animation.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapDismissOffset(
    dismissOffsetY: Animatable<Float, AnimationVector1D>,
    newDismissY: Float
) {
    // This cancels any dismiss or reset animation running on it.
    dismissOffsetY.snapTo(newDismissY)
}

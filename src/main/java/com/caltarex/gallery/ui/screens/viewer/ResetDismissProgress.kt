/*
 * Springs the dismiss offset back to zero, then reports zero progress.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun resetDismissProgress(
    dismissOffsetY: Animatable<Float, AnimationVector1D>,
    onDismissProgress: (Float) -> Unit
) {
    dismissOffsetY.animateTo(
        0f,
        spring(dampingRatio = 0.5f, stiffness = 1500f)
    )
    // This runs only once the bouncy spring settles, so listeners get 0 after the offset is back.
    onDismissProgress(0f)
}

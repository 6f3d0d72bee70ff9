/*
 * Tweens the horizontal offset Animatable to the target over 260 ms with FastOutSlowInEasing,
 * suspending the caller until that animation finishes.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun animateOffsetX(
    animatable: Animatable<Float, AnimationVector1D>,
    targetOffsetX: Float,
) {
    animatable.animateTo(targetOffsetX, animationSpec = tween(durationMillis = 260, easing = FastOutSlowInEasing))
}

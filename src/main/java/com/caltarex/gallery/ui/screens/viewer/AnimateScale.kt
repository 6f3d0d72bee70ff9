/*
 * Tweens the scale Animatable to the target scale over 260 ms with FastOutSlowInEasing, suspending
 * the caller until that animation finishes.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun animateScale(
    animatable: Animatable<Float, AnimationVector1D>,
    targetScale: Float,
) {
    animatable.animateTo(targetScale, animationSpec = tween(durationMillis = 260, easing = FastOutSlowInEasing))
}

/*
 * Tweens the horizontal offset Animatable back to 0 over 260 ms with FastOutSlowInEasing,
 * suspending until it gets there.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun resetOffsetX(animatable: Animatable<Float, AnimationVector1D>) {
    animatable.animateTo(0f, animationSpec = tween(durationMillis = 260, easing = FastOutSlowInEasing))
}

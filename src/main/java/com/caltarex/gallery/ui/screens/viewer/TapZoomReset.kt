/*
 * Animates the shared scale back to 1 over a 260 ms FastOutSlowInEasing tween and suspends the
 * caller until it finishes; offsets are left untouched.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

class TapZoomReset(
    private val scaleAnim: Animatable<Float, AnimationVector1D>
) {
    suspend operator fun CoroutineScope.invoke() {
            scaleAnim.animateTo(1f, tween(260, easing = FastOutSlowInEasing))
    }
}

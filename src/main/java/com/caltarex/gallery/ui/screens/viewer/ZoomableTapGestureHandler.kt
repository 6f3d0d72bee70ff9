package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tap handling for the zoomable photo: a double tap launches the zoom
 * animation at the tap position, a single tap is forwarded to [onTap].
 * Does nothing while [isActive] is false.
 */
internal fun Modifier.zoomableTapGestures(
    isActive: Boolean,
    coroutineScope: CoroutineScope,
    scaleAnim: Animatable<Float, AnimationVector1D>,
    onZoomChanged: (Boolean) -> Unit,
    offsetXAnim: Animatable<Float, AnimationVector1D>,
    offsetYAnim: Animatable<Float, AnimationVector1D>,
    viewSize: MutableState<IntSize>,
    onTap: () -> Unit,
): Modifier = this.pointerInput(isActive) {
    // pointerInput is keyed on isActive, so the detector restarts when it flips; returning early
    // leaves no tap handling while inactive.
    if (!isActive) return@pointerInput
    // Because a double-tap handler is set, single taps reach onTap only after the double-tap
    // timeout passes.
    detectTapGestures(
        onDoubleTap = { tapOffset ->
            coroutineScope.launch {
                // Tap callbacks are not suspending, so the zoom animation is launched in the
                // caller's scope.
                tapZoom(scaleAnim, onZoomChanged, tapOffset, offsetXAnim, offsetYAnim, viewSize)
            }
        },
        onTap = { onTap() },
    )
}

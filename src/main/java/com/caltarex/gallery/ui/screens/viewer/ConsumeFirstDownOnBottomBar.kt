/*
 * Serves as the pointerInput body of the viewer's bottom control bar, so presses on the bar's
 * background end there instead of reaching the photo pager and its gesture handlers beneath.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputScope

// Swallows the first press of every gesture so it doesn't reach the layers below.
suspend fun PointerInputScope.consumeFirstDownOnBottomBar() {
    // awaitEachGesture waits for all pointers to lift, so every new gesture loses its first press.
    awaitEachGesture {
        awaitFirstDown(requireUnconsumed = false).consume()
    }
}

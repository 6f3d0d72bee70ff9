/*
 * Installed on the viewer's top app bar, so presses on the bar end there; only each gesture's down
 * is consumed, and its moves and release are left alone.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputScope

// Swallows the first press of every gesture so it doesn't reach the layers below.
suspend fun PointerInputScope.consumeFirstDownOnTopBar() {
    awaitEachGesture {
        // requireUnconsumed = false catches the press even when an inner handler already consumed
        // it.
        awaitFirstDown(requireUnconsumed = false).consume()
    }
}

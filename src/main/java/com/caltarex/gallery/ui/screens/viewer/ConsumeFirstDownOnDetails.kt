/*
 * Installed on the viewer's details column, so a press on the details text ends there instead of
 * being taken by the photo's tap and drag handlers beneath.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputScope

// Swallows the first press of every gesture so it doesn't reach the layers below.
suspend fun PointerInputScope.consumeFirstDownOnDetails() {
    awaitEachGesture {
        // Consuming the down marks it handled for handlers that check consumption, whether they
        // are below or later.
        awaitFirstDown(requireUnconsumed = false).consume()
    }
}

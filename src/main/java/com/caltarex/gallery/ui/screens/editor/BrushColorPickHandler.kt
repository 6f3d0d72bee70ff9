/*
 * Acts as a color-pick callback: applying the chosen color to the brush and passing false to
 * eraser mode.
 */
package com.caltarex.gallery.ui.screens.editor

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class BrushColorPickHandler(
    private val currentBrushColor: MutableState<Color>,
    private val isEraserMode: MutableState<Boolean>
) : (Color) -> Unit {

    override fun invoke(color: Color) {
        setBrushColor(currentBrushColor, color)
        // Picking any color ends erasing.
        setEraserMode(isEraserMode, false)
    }
}

/*
 * Holds one text overlay. Its position ratios default to 0.5, 0.5.
 */
package com.caltarex.gallery.ui.screens.editor

import androidx.compose.ui.graphics.Color

data class TextLayer(
    val id: String,
    val text: String,
    val color: Color,
    val fontSizeSp: Float = 24f,
    val xRatio: Float = 0.5f,
    val yRatio: Float = 0.5f,
    val fontChoice: String = "Default"
)

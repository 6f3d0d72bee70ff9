package com.caltarex.gallery.ui.screens.editor

/** Slider values of the Adjust panel, each from -1 to 1; 0 leaves the photo unchanged. */
data class AdjustmentValues(
    val brightness: Float = 0f,
    val contrast: Float = 0f,
    val saturation: Float = 0f,
    val warmth: Float = 0f,
)

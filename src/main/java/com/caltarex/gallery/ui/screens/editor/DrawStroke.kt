package com.caltarex.gallery.ui.screens.editor

import androidx.compose.ui.graphics.Color

/** A finished brush stroke; an eraser stroke clears earlier strokes where it passes. */
data class DrawStroke(
    val points: List<DrawPoint>,
    val color: Color,
    val strokeWidthDp: Float,
    val isEraser: Boolean = false,
)

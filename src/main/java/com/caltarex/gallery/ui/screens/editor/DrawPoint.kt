package com.caltarex.gallery.ui.screens.editor

/** A point of a stroke, as ratios (0 to 1) of the canvas width and height. */
data class DrawPoint(val x: Float, val y: Float)

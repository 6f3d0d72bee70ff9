/*
 * Sets scaleAnim to newScale instantly, cancelling any running scale animation.
 */
package com.caltarex.gallery.ui.screens.viewer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapScale(
    scaleAnim: Animatable<Float, AnimationVector1D>,
    newScale: Float
) {
    scaleAnim.snapTo(newScale)
}

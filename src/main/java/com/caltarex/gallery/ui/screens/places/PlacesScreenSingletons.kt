/*
 * Holds one back-arrow icon lambda, created once when the object initializes and then shared by
 * every caller.
 */
package com.caltarex.gallery.ui.screens.places

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object PlacesScreenSingletons {
    // Back arrow icon shown on the places screen
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }
}

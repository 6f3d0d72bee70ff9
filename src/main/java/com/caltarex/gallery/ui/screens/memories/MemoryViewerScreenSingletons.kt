package com.caltarex.gallery.ui.screens.memories

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.components.MediaArtwork

/** Shared composable lambdas used by the memory viewer screen. */
object MemoryViewerScreenSingletons {

    // Full-size artwork for a single memory item
    internal val slideArtwork: @Composable (MediaItem) -> Unit = { item ->
        MediaArtwork(item, Modifier.fillMaxSize(), ContentScale.Fit, 1080)
    }

    // Close button icon for the slideshow
    internal val closeSlideshowIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Close slideshow", tint = Color.White)
    }

    // Back navigation icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
    }
}

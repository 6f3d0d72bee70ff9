/*
 * Holds the icon lambdas and the empty action slot for a selection top bar as object-level vals.
 * Every call site therefore passes the same lambda instance rather than creating a new one each
 * time it recomposes.
 */
package com.caltarex.gallery.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object SelectionTopBarSingletons {
    /**
     * Empty content for the slot when no extra actions are shown.
     */
    internal val noExtraActions: @Composable () -> Unit = {}

    /**
     * No tint is given, so Icon falls back to its default content color.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close selection"
        )
    }

    /**
     * Favorite and share read onSurface from the current MaterialTheme during composition, so they
     * follow theme changes.
     */
    internal val favoriteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Favorite,
            contentDescription = "Favorite",
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "Share",
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * Tinted with the theme's error color, unlike the other action icons, which use onSurface.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Delete",
            tint = MaterialTheme.colorScheme.error
        )
    }
}

/*
 * Supplies the memories screen's fixed UI pieces as composable lambdas: a two-line title, a
 * refresh icon and a section header for the collections grid. Each is a val on an object, so every
 * caller gets the same lambda instance rather than building a new one. The header lambda is a
 * LazyGridItemScope extension, so it can only be invoked as grid item content.
 */
package com.caltarex.gallery.ui.screens.memories

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Shared composable lambdas used by the memories screen. */
object MemoriesScreenSingletons {

    // Screen title with subtitle
    internal val title: @Composable () -> Unit = {
        Column {
            // The main heading is bold titleLarge, making it the stronger of the two stacked
            // lines.
            Text(
                text = "Memories",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // The subtitle uses bodySmall with onSurfaceVariant so it reads as secondary text
            // beneath the heading, which the Column places above it.
            Text(
                text = "Cherished moments from your local library",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

    // Refresh action icon
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Refresh Memories")
    }

    // Section header shown in the collections grid
    internal val moreCollectionsHeader: @Composable LazyGridItemScope.() -> Unit = {
        Text(
            text = "More Collections",
            modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

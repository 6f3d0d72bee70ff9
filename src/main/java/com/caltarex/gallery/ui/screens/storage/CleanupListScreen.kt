package com.caltarex.gallery.ui.screens.storage

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.components.BackTopBar
import com.caltarex.gallery.ui.components.EmptyState

/**
 * The frame of the cleanup lists: the top bar, the empty state, and [DeleteChosenBar] for the
 * items chosen in the list. [rows] fills the list; each item is drawn with the row it is handed,
 * a [SelectableMediaRow] that chooses the item or opens it.
 */
@Composable
internal fun CleanupListScreen(
    title: String,
    isEmpty: Boolean,
    emptyIcon: ImageVector,
    emptyTitle: String,
    emptySubtitle: String,
    onBack: () -> Unit,
    onDeleteSelected: (Set<String>) -> Unit,
    onOpenMedia: (MediaItem) -> Unit,
    modifier: Modifier,
    rows: LazyListScope.(row: @Composable (MediaItem) -> Unit) -> Unit
) {
    var chosen by remember { mutableStateOf(emptySet<String>()) }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { BackTopBar(title, onBack) },
        bottomBar = { DeleteChosenBar(chosen, onDeleteSelected) { chosen = emptySet() } },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        if (isEmpty) {
            EmptyState(
                icon = emptyIcon,
                title = emptyTitle,
                subtitle = emptySubtitle,
                modifier = Modifier.padding(paddingValues)
            )
        } else {
            LazyColumn(modifier = Modifier.padding(paddingValues)) {
                rows { item ->
                    SelectableMediaRow(item, item.id in chosen, { chosen = chosen.toggled(item.id, it) }, onOpenMedia)
                }
            }
        }
    }
}

/**
 * The heading of one group of a cleanup list.
 */
@Composable
internal fun GroupHeader(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp)
    )
}

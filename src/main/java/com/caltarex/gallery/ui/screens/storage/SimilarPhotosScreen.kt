package com.caltarex.gallery.ui.screens.storage

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.SimilarPhotoGroup
import com.caltarex.gallery.ui.components.EmptyState

/**
 * Groups of similar photos; the chosen photos are moved to trash.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SimilarPhotosScreen(
    similarPhotoGroups: List<SimilarPhotoGroup>,
    onBack: () -> Unit,
    onDeleteSelected: (Set<String>) -> Unit,
    onOpenMedia: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    var chosen by remember { mutableStateOf(emptySet<String>()) }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("Similar Photos", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        },
        bottomBar = { DeleteChosenBar(chosen, onDeleteSelected) { chosen = emptySet() } },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        if (similarPhotoGroups.isEmpty()) {
            EmptyState(
                icon = Icons.Default.PhotoLibrary,
                title = "No similar photos",
                subtitle = "No photos were taken close together in a series.",
                modifier = Modifier.padding(paddingValues)
            )
        } else {
            LazyColumn(modifier = Modifier.padding(paddingValues)) {
                similarPhotoGroups.forEach { group ->
                    item(key = group.id) {
                        Text(
                            "${group.title} · ${group.items.size} photos",
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp)
                        )
                    }
                    items(group.items, key = { group.id + "/" + it.id }) { item ->
                        SelectableMediaRow(item, item.id in chosen, { chosen = chosen.toggled(item.id, it) }, onOpenMedia)
                    }
                }
            }
        }
    }
}

package com.caltarex.gallery.ui.screens.storage

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.SdStorage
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
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.components.EmptyState

/**
 * Files of 5 MB and more, in the order given; the chosen files are moved to trash.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LargeFilesScreen(
    largeFiles: List<MediaItem>,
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
                title = { Text("Large Files", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        },
        bottomBar = { DeleteChosenBar(chosen, onDeleteSelected) { chosen = emptySet() } },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        if (largeFiles.isEmpty()) {
            EmptyState(
                icon = Icons.Default.SdStorage,
                title = "No large files",
                subtitle = "No photo or video takes 5 MB or more.",
                modifier = Modifier.padding(paddingValues)
            )
        } else {
            LazyColumn(modifier = Modifier.padding(paddingValues)) {
                items(largeFiles, key = { it.id }) { item ->
                    SelectableMediaRow(item, item.id in chosen, { chosen = chosen.toggled(item.id, it) }, onOpenMedia)
                }
            }
        }
    }
}

package com.caltarex.gallery.ui.screens.places

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.ui.components.EmptyState
import com.caltarex.gallery.ui.components.MediaArtwork

/**
 * The location groups with their cover and count; a place opens its items.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlacesScreen(
    locationGroups: List<LocationGroup>,
    onBack: () -> Unit,
    onPlaceClick: (LocationGroup) -> Unit,
    modifier: Modifier = Modifier
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("Places", fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack, content = PlacesScreenSingletons.backIcon) }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        if (locationGroups.isEmpty()) {
            EmptyState(
                icon = Icons.Default.Place,
                title = "No places",
                subtitle = "No photos carry a place.",
                modifier = Modifier.padding(paddingValues)
            )
        } else {
            LazyColumn(modifier = Modifier.padding(paddingValues)) {
                items(locationGroups, key = { it.locationName }) { group ->
                    ListItem(
                        headlineContent = { Text(group.locationName, fontWeight = FontWeight.Medium) },
                        supportingContent = { Text("${group.items.size} items") },
                        leadingContent = {
                            MediaArtwork(item = group.coverItem, modifier = Modifier.size(56.dp).clip(RoundedCornerShape(8.dp)))
                        },
                        modifier = Modifier.clickable { onPlaceClick(group) }
                    )
                }
            }
        }
    }
}

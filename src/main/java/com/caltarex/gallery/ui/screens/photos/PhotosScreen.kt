package com.caltarex.gallery.ui.screens.photos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.LibraryAdd
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.caltarex.gallery.data.model.CustomAlbum
import com.caltarex.gallery.data.model.DateSection
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MemoryCollection
import com.caltarex.gallery.ui.components.EmptyState
import com.caltarex.gallery.ui.components.MediaArtwork
import com.caltarex.gallery.ui.components.SelectableMediaGrid
import com.caltarex.gallery.ui.components.SelectionScaffold
import com.caltarex.gallery.util.PermissionStatus

/**
 * The main timeline: date sections with the scrubber, the filter chips, the memories strip and
 * the links to the other screens. Without media access it asks for the permissions instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotosScreen(
    mediaTimeline: List<MediaItem>,
    mediaSections: List<DateSection>,
    userName: String?,
    permissionStatus: PermissionStatus,
    onRequestPermissions: () -> Unit,
    selectedFilter: MediaFilterType,
    onFilterChange: (MediaFilterType) -> Unit,
    selectedIds: Set<String>,
    isSelectionMode: Boolean,
    currentColumns: GridColumns,
    memories: List<MemoryCollection>,
    onMemoryClick: (MemoryCollection) -> Unit,
    onMediaClick: (MediaItem) -> Unit,
    onToggleSelection: (MediaItem) -> Unit,
    onToggleSelectionId: (String) -> Unit,
    onSelectAll: () -> Unit,
    onClearSelection: () -> Unit,
    onFavoriteSelected: () -> Unit,
    onShareSelected: () -> Unit,
    onDeleteSelected: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenCamera: () -> Unit,
    onOpenSearch: () -> Unit,
    onOpenAlbums: () -> Unit,
    onColumnsChange: (GridColumns) -> Unit,
    onOpenTrash: () -> Unit,
    onOpenFavorites: () -> Unit,
    onOpenSmartCleanup: () -> Unit,
    onOpenPeople: () -> Unit,
    onRefresh: () -> Unit,
    customAlbums: List<CustomAlbum> = emptyList(),
    onAddToAlbum: (String, List<String>) -> Unit = { _, _ -> },
    modifier: Modifier = Modifier
) {
    var showMenu by remember { mutableStateOf(false) }
    var showAlbumMenu by remember { mutableStateOf(false) }

    SelectionScaffold(
        items = mediaTimeline,
        selectedIds = selectedIds,
        isSelectionMode = isSelectionMode,
        onClearSelection = onClearSelection,
        onSelectAll = onSelectAll,
        onFavoriteSelected = onFavoriteSelected,
        onShareSelected = onShareSelected,
        onDeleteSelected = onDeleteSelected,
        extraActions = {
            if (customAlbums.isNotEmpty()) {
                // The chosen custom album gets the selection as it was at the click; then the
                // selection is cleared, as after the other bulk actions.
                Box {
                    IconButton(onClick = { showAlbumMenu = true }) { Icon(Icons.Default.LibraryAdd, contentDescription = "Add to album") }
                    DropdownMenu(expanded = showAlbumMenu, onDismissRequest = { showAlbumMenu = false }) {
                        customAlbums.forEach { album ->
                            DropdownMenuItem(text = { Text(album.name) }, onClick = {
                                showAlbumMenu = false
                                onAddToAlbum(album.id, selectedIds.toList())
                                onClearSelection()
                            })
                        }
                    }
                }
            }
        },
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Photos", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                        if (!userName.isNullOrBlank()) {
                            Text("Hello, $userName", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                },
                actions = {
                    IconButton(onClick = onOpenCamera) { Icon(Icons.Default.CameraAlt, contentDescription = "Camera") }
                    IconButton(onClick = onOpenSearch) { Icon(Icons.Default.Search, contentDescription = "Search media") }
                    // Each tap moves to the next column count, wrapping from five back to two.
                    IconButton(onClick = {
                        onColumnsChange(GridColumns.entries[(currentColumns.ordinal + 1) % GridColumns.entries.size])
                    }) { Icon(Icons.Default.GridView, contentDescription = "Grid columns") }
                    Box {
                        IconButton(onClick = { showMenu = true }) { Icon(Icons.Default.MoreVert, contentDescription = "More options") }
                        DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                            listOf(
                                "Albums" to onOpenAlbums,
                                "Favorites" to onOpenFavorites,
                                "Trash" to onOpenTrash,
                                "Smart Cleanup" to onOpenSmartCleanup,
                                "People" to onOpenPeople,
                                "Refresh" to onRefresh,
                                "Settings" to onOpenSettings
                            ).forEach { (label, action) ->
                                DropdownMenuItem(text = { Text(label) }, onClick = {
                                    showMenu = false
                                    action()
                                })
                            }
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                    titleContentColor = MaterialTheme.colorScheme.onBackground
                )
            )
        },
        modifier = modifier
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).fillMaxSize()) {
            if (!permissionStatus.hasAnyAccess) {
                EmptyState(
                    icon = Icons.Default.PhotoLibrary,
                    title = "No access to your media",
                    subtitle = "Allow access to photos and videos to see your library.",
                    modifier = Modifier.weight(1f)
                )
                Button(
                    onClick = onRequestPermissions,
                    modifier = Modifier.align(Alignment.CenterHorizontally).padding(bottom = 32.dp)
                ) { Text("Grant Access") }
                return@Column
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                listOf(MediaFilterType.ALL to "All", MediaFilterType.PHOTOS to "Photos", MediaFilterType.VIDEOS to "Videos").forEach { (filter, label) ->
                    FilterChip(
                        selected = selectedFilter == filter,
                        onClick = { onFilterChange(filter) },
                        label = { Text(label) }
                    )
                }
            }
            SelectableMediaGrid(
                items = mediaTimeline,
                sections = mediaSections,
                selectedIds = selectedIds,
                isSelectionMode = isSelectionMode,
                columns = currentColumns,
                onToggleSelection = onToggleSelectionId,
                onItemClick = onMediaClick,
                onItemLongClick = onToggleSelection,
                headerContent = if (memories.isEmpty()) null else {
                    { MemoriesStrip(memories, onMemoryClick) }
                },
                emptyIcon = Icons.Default.PhotoLibrary,
                emptyTitle = "No media found",
                emptySubtitle = "Photos and videos on this device appear here."
            )
        }
    }
}

@Composable
private fun MemoriesStrip(memories: List<MemoryCollection>, onMemoryClick: (MemoryCollection) -> Unit) {
    LazyRow(
        contentPadding = PaddingValues(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(memories, key = { it.id }) { memory ->
            Column(
                modifier = Modifier.clip(RoundedCornerShape(12.dp)).clickable { onMemoryClick(memory) }
            ) {
                MediaArtwork(item = memory.coverItem, modifier = Modifier.size(120.dp).clip(RoundedCornerShape(12.dp)))
                Text(memory.title, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold, maxLines = 1)
            }
        }
    }
}

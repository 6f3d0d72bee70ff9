/*
 * Holds the bottom navigation bar and small helpers for the host: readers that turn each shared
 * State into its value, and callbacks for permission and media activity results. The bar shows one
 * item per entry of Screen.bottomNavTabs and highlights the one whose route equals currentRoute.
 * It switches tabs with a navigate call that pops to the graph's start destination while saving
 * and restoring each tab's state. Visibility is animated, so the bar slides rather than appears.
 */
package com.caltarex.gallery.ui.navigation

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import androidx.navigation.NavGraph.Companion.findStartDestination

import com.caltarex.gallery.data.model.Album
import com.caltarex.gallery.data.model.CleanupMetrics
import com.caltarex.gallery.data.model.CustomAlbum
import com.caltarex.gallery.data.model.DuplicateGroup
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MemoryCollection
import com.caltarex.gallery.data.model.PersonGroup
import com.caltarex.gallery.data.model.SimilarPhotoGroup
import com.caltarex.gallery.data.model.StorageBreakdown
import com.caltarex.gallery.data.model.ThemeMode
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.screens.places.LocationGroup
import com.caltarex.gallery.util.PermissionHelper
import com.caltarex.gallery.util.PermissionStatus

/**
 * Reading value during composition makes the caller recompose when this state changes.
 */
private fun readAlbums(albums: State<List<Album>>): List<Album> =
    albums.value

/**
 * Like readAlbums, each reader below only returns value; whether it subscribes depends on being
 * called during composition.
 */
private fun readCustomAlbums(customAlbums: State<List<CustomAlbum>>): List<CustomAlbum> =
    customAlbums.value

private fun readFavorites(favorites: State<List<MediaItem>>): List<MediaItem> =
    favorites.value

private fun readTrashItems(trashItems: State<List<MediaItem>>): List<MediaItem> =
    trashItems.value

private fun readSearchQuery(searchQuery: State<String>): String =
    searchQuery.value

private fun readSearchResults(searchResults: State<List<MediaItem>>): List<MediaItem> =
    searchResults.value

private fun readRecentSearches(recentSearches: State<List<String>>): List<String> =
    recentSearches.value

private fun readCurrentTheme(currentTheme: State<ThemeMode>): ThemeMode =
    currentTheme.value

private fun readCurrentColumns(currentColumns: State<GridColumns>): GridColumns =
    currentColumns.value

private fun readShowVideos(showVideos: State<Boolean>): Boolean =
    showVideos.value

private fun readMemories(memories: State<List<MemoryCollection>>): List<MemoryCollection> =
    memories.value

private fun readMemoriesEnabled(memoriesEnabled: State<Boolean>): Boolean =
    memoriesEnabled.value

private fun readTimelineEnabled(timelineEnabled: State<Boolean>): Boolean =
    timelineEnabled.value

private fun readStorageBreakdown(storageBreakdown: State<StorageBreakdown>): StorageBreakdown =
    storageBreakdown.value

private fun readDuplicateGroups(duplicateGroups: State<List<DuplicateGroup>>): List<DuplicateGroup> =
    duplicateGroups.value

private fun readSimilarPhotoGroups(similarPhotoGroups: State<List<SimilarPhotoGroup>>): List<SimilarPhotoGroup> =
    similarPhotoGroups.value

private fun readCleanupMetrics(cleanupMetrics: State<CleanupMetrics>): CleanupMetrics =
    cleanupMetrics.value

private fun readLargeFiles(largeFiles: State<List<MediaItem>>): List<MediaItem> =
    largeFiles.value

private fun readPeopleGroups(peopleGroups: State<List<PersonGroup>>): List<PersonGroup> =
    peopleGroups.value

private fun readVaultItems(vaultItems: State<List<MediaItem>>): List<MediaItem> =
    vaultItems.value

private fun readLocationGroups(locationGroups: State<List<LocationGroup>>): List<LocationGroup> =
    locationGroups.value

/**
 * The status passed on comes from checkPermissionStatus, so it also covers permissions outside
 * this request.
 */
internal fun onPermissionsResult(context: Context, viewModel: MainViewModel, map: Map<String, Boolean>) {
    // Every permission is re-read from the context, so the view model gets the full current
    // status.
    val updated = PermissionHelper.checkPermissionStatus(context)
    viewModel.updatePermissionStatus(updated)
}

internal fun onMediaResult(viewModel: MainViewModel, result: androidx.activity.result.ActivityResult) {
    // Media is refreshed whatever result code the activity returned.
    viewModel.refreshMedia()
}

/** Bottom navigation bar that slides in and out with [showBottomBar]. */
@Composable
fun NavBottomBar(showBottomBar: Boolean, isDark: Boolean, currentRoute: String, navController: NavHostController) {
    // Each slide lambda receives the bar's full height and returns it as the offset, so an 80 px
    // bar enters from 80 px below and leaves by the same distance.
    AnimatedVisibility(
        visible = showBottomBar,
        enter = slideInVertically { it },
        exit = slideOutVertically { it }
    ) {
        // The container color depends only on isDark, while item and text colors follow the theme.
        NavigationBar(
            containerColor = if (isDark) Color(0xDD13151D) else Color(0xEEFFFFFF),
            contentColor = MaterialTheme.colorScheme.onSurface
        ) {
            // Items follow the order of bottomNavTabs, and selection is an exact string match, so
            // a currentRoute that equals no tab route leaves every item unselected.
            Screen.bottomNavTabs.forEach { screen ->
                val isSelected = currentRoute == screen.route
                // Keyed on currentRoute so the click handler is rebuilt whenever the route
                // changes; otherwise the check below would compare against an old route.
                val onClick = remember(currentRoute, screen, navController) {
                    {
                        // Tapping the tab that is already shown does nothing, so its stack and
                        // scroll state stay as they are.
                        if (currentRoute != screen.route) {
                            navController.navigate(screen.route) {
                                // Popping to the graph's start destination keeps tab switches from
                                // piling up on the back stack, and saveState keeps the popped
                                // tabs' stacks so they can be restored later.
                                popUpTo(navController.graph.findStartDestination().id) {
                                    saveState = true
                                }
                                // Prevents a second copy of the tab when it is already on top.
                                launchSingleTop = true
                                // Restores the back stack and state saved for this tab by an
                                // earlier switch away from it.
                                restoreState = true
                            }
                        }
                    }
                }
                // The icon and label weight change with isSelected, and contentDescription reuses
                // the visible title, so screen readers announce the same text.
                NavigationBarItem(
                    selected = isSelected,
                    onClick = onClick,
                    icon = {
                        androidx.compose.material3.Icon(
                            imageVector = if (isSelected) screen.selectedIcon else screen.unselectedIcon,
                            contentDescription = screen.title
                        )
                    },
                    label = {
                        Text(
                            screen.title,
                            fontSize = 11.sp,
                            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
                        )
                    },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = MaterialTheme.colorScheme.primary,
                        selectedTextColor = MaterialTheme.colorScheme.primary,
                        indicatorColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.6f)
                    )
                )
            }
        }
    }
}

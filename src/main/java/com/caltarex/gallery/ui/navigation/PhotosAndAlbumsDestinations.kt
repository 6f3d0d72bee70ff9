/*
 * Provides the Albums destination, which both navigation hosts use, and the Photos destination
 * that NavGraphContent registers. Each destination reads its State holders and binds the screen's
 * callbacks to MainViewModel calls or navController navigation. Small private helpers wrap single
 * calls, so PhotosDestination's argument list stays a flat mapping from callback to action.
 * Selection is owned by the view model. The helpers that need the current list or the selected ids
 * take the State holders and read them when the callback fires, not when the screen is composed.
 * The camera helper tries a camera app directly and uses the result launcher only as a fallback.
 */
package com.caltarex.gallery.ui.navigation

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import com.caltarex.gallery.data.model.Album
import com.caltarex.gallery.data.model.CustomAlbum
import com.caltarex.gallery.data.model.DateSection
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MemoryCollection
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.screens.albums.AlbumsScreen
import com.caltarex.gallery.ui.screens.photos.PhotosScreen
import com.caltarex.gallery.util.PermissionHelper
import com.caltarex.gallery.util.PermissionStatus

/**
 * The view model decides what selecting all means; this helper only supplies the list to select
 * from.
 */
private fun selectAll(viewModel: MainViewModel, mediaTimeline: State<List<MediaItem>>) {
    // Passes the timeline as it is right now, so items that load afterwards are not selected.
    viewModel.selectAll(mediaTimeline.value)
}

/**
 * Clearing, favoriting and deleting all act on the selection the view model holds, so these
 * wrappers pass no ids.
 */
private fun clearSelection(viewModel: MainViewModel) {
    viewModel.clearSelection()
}

private fun favoriteSelected(viewModel: MainViewModel) {
    viewModel.favoriteSelected()
}

/**
 * Reads both holders when the share action fires, so the selection and timeline are those current
 * at click time.
 */
private fun shareSelected(
    context: Context,
    mediaTimeline: State<List<MediaItem>>,
    selectedIds: State<Set<String>>
) {
    // Filters the timeline, so items keep timeline order and any selected id missing from the
    // timeline is dropped. For example, with the timeline [a, b, c] and the selection {c, z}, only
    // [c] is passed on.
    val selectedItems = mediaTimeline.value
        .filter { it.id in selectedIds.value }
    shareMultipleMedia(context, selectedItems)
}

private fun deleteSelected(viewModel: MainViewModel) {
    viewModel.deleteSelected()
}

/**
 * The navigation wrappers push a route onto the back stack without popUpTo, so Back returns to
 * Photos.
 */
private fun navigateToSearch(navController: NavHostController) {
    navController.navigate(Screen.Search.route)
}

// Falls back to an image-capture intent when no still-image camera app can be started.
private fun launchCamera(
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    // Any exception from startActivity, such as ActivityNotFoundException when no app handles the
    // action, switches to the fallback branch.
    try {
        // Started directly, this camera app returns no result to the caller. Only the fallback
        // below goes through cameraLauncher, so only that path delivers an ActivityResult.
        val cameraIntent = Intent("android.media.action.STILL_IMAGE_CAMERA")
        context.startActivity(cameraIntent)
    } catch (e: Exception) {
        // No EXTRA_OUTPUT is set on this intent, so the camera app decides how the captured image
        // is returned.
        val takePicIntent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
        cameraLauncher.launch(takePicIntent)
    }
}

private fun navigateToSmartCleanup(navController: NavHostController) {
    navController.navigate(Screen.SmartCleanup.route)
}

private fun navigateToPeople(navController: NavHostController) {
    navController.navigate(Screen.People.route)
}

/**
 * nextGrid is handed to the view model unchanged; the screen chooses which GridColumns value comes
 * next.
 */
private fun setGridColumns(viewModel: MainViewModel, nextGrid: GridColumns) {
    viewModel.setGridColumns(nextGrid)
}

private fun navigateToTrash(navController: NavHostController) {
    navController.navigate(Screen.Trash.route)
}

private fun navigateToSettings(navController: NavHostController) {
    navController.navigate(Screen.Settings.route)
}

/**
 * Refreshing is delegated entirely to the view model; the screen only triggers it.
 */
private fun refreshMedia(viewModel: MainViewModel) {
    viewModel.refreshMedia()
}

/**
 * Written as an extension on AnimatedContentScope so it can be invoked from the scope each
 * destination lambda provides.
 */
@Composable
private fun AnimatedContentScope.albumsRoute(
    navController: NavHostController,
    viewModel: MainViewModel,
    albumsState: State<List<Album>>,
    customAlbumsState: State<List<CustomAlbum>>,
    backStackEntry: NavBackStackEntry
) {
    // Reading the values here re-runs this composable whenever either list changes.
    val albums = albumsState.value
    val customAlbums = customAlbumsState.value
    
    // Device and custom albums both navigate by name. A custom album with the same name as a
    // device album opens the same route.
    AlbumsScreen(
        albums = albums,
        customAlbums = customAlbums,
        onAlbumClick = { album ->
            navController.navigate(Screen.AlbumDetail.createRoute(album.name))
        },
        onCustomAlbumClick = { album ->
            navController.navigate(Screen.AlbumDetail.createRoute(album.name))
        },
        onCreateAlbum = { name ->
            viewModel.createCustomAlbum(name)
        },
        onRenameCustomAlbum = { id, newName ->
            viewModel.renameCustomAlbum(id, newName)
        },
        onDeleteCustomAlbum = { id ->
            viewModel.deleteCustomAlbum(id)
        }
    )
}

/**
 * Sets the argument type to string, the same setting the builders in NavGraphContent.kt use.
 */
private fun NavArgumentBuilder.stringArgument() {
    type = NavType.StringType
}

/**
 * albumsRoute is private, so the hosts reach it through this function, which runs it on the given
 * scope.
 */
@Composable
internal fun AlbumsDestination(
    navController: NavHostController,
    viewModel: MainViewModel,
    albums: State<List<Album>>,
    customAlbums: State<List<CustomAlbum>>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) = scope.albumsRoute(navController, viewModel, albums, customAlbums, entry)

/**
 * The Photos destination: the PhotosScreen of the other NavGraph (StandaloneNavGraph.kt), with its
 * actions given by the helpers above.
 */
@Composable
internal fun PhotosDestination(
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    viewModel: MainViewModel,
    navController: NavHostController,
    mediaTimeline: State<List<MediaItem>>,
    selectedIds: State<Set<String>>,
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    mediaSections: State<List<DateSection>>,
    userName: State<String>,
    permissionStatus: State<PermissionStatus>,
    filterType: State<MediaFilterType>,
    isSelectionMode: State<Boolean>,
    currentColumns: State<GridColumns>,
    memories: State<List<MemoryCollection>>,
    customAlbums: State<List<CustomAlbum>>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // Every holder is read with .value here, so a change to any of them recomposes this
    // destination. The selection and share callbacks capture the holders instead and read them
    // again when clicked.
    PhotosScreen(
        mediaTimeline = mediaTimeline.value,
        mediaSections = mediaSections.value,
        userName = userName.value,
        permissionStatus = permissionStatus.value,
        onRequestPermissions = { permissionLauncher.launch(PermissionHelper.getRequiredPermissions()) },
        selectedFilter = filterType.value,
        onFilterChange = { filter -> viewModel.setFilterType(filter) },
        selectedIds = selectedIds.value,
        isSelectionMode = isSelectionMode.value,
        currentColumns = currentColumns.value,
        memories = memories.value,
        onMemoryClick = { memory -> navController.navigate(Screen.MemoryViewer.createRoute(memory.id)) },
        onMediaClick = { item -> navController.navigate(Screen.Viewer.createRoute(item.id, "photos")) },
        onToggleSelection = { item -> viewModel.toggleSelection(item.id) },
        onToggleSelectionId = { id -> viewModel.toggleSelection(id) },
        onSelectAll = { selectAll(viewModel, mediaTimeline) },
        onClearSelection = { clearSelection(viewModel) },
        onFavoriteSelected = { favoriteSelected(viewModel) },
        onShareSelected = { shareSelected(context, mediaTimeline, selectedIds) },
        onDeleteSelected = { deleteSelected(viewModel) },
        onOpenSettings = { navigateToSettings(navController) },
        onOpenCamera = { launchCamera(context, cameraLauncher) },
        onOpenSearch = { navigateToSearch(navController) },
        onOpenAlbums = { navController.navigate(Screen.Albums.route) },
        onColumnsChange = { columns -> setGridColumns(viewModel, columns) },
        onOpenTrash = { navigateToTrash(navController) },
        onOpenFavorites = { navController.navigate(Screen.Favorites.route) },
        onOpenSmartCleanup = { navigateToSmartCleanup(navController) },
        onOpenPeople = { navigateToPeople(navController) },
        onRefresh = { refreshMedia(viewModel) },
        customAlbums = customAlbums.value,
        onAddToAlbum = { albumId, ids -> viewModel.addMediaToCustomAlbum(albumId, ids) }
    )
}

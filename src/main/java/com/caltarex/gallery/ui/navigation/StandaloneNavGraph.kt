/*
 * Builds a self-contained navigation host inside a Scaffold. It collects the view model's flows
 * into Compose state, registers the permission and camera launchers, and chooses Onboarding or
 * Photos as the start destination from the onboarding flag. Photos, Viewer and MemoryViewer are
 * written inline and take plain values. The screens Photos links to reuse the Destination
 * functions of the app's graph and are given State holders instead. Every route slides and fades
 * by default; Viewer overrides this with fades only. OnboardingDestination, which both hosts
 * share, and the temp-file helper for camera output are defined at the bottom.
 */
package com.caltarex.gallery.ui.navigation

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalSharedTransitionApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.caltarex.gallery.ui.LocationGroupFlow
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.screens.memories.MemoryPlayerScreen
import com.caltarex.gallery.ui.screens.onboarding.OnboardingScreen
import com.caltarex.gallery.ui.screens.photos.PhotosScreen
import com.caltarex.gallery.ui.screens.viewer.MediaViewerScreen
import com.caltarex.gallery.util.PermissionHelper
import com.caltarex.gallery.util.SharingHelper

// ---------------------------------------------------------------------------
// Navigation host
// ---------------------------------------------------------------------------

@OptIn(ExperimentalMaterial3Api::class, ExperimentalSharedTransitionApi::class)
@Composable
fun NavGraph(viewModel: MainViewModel, modifier: Modifier = Modifier) {
    // rememberNavController keeps the controller and its back stack across recompositions of
    // NavGraph.
    val navController = rememberNavController()
    // This context is used for permission checks, the share chooser, the camera intents and the
    // FileProvider lookup.
    val context = LocalContext.current

    // This decides the start destination when the graph is built. After onboarding finishes,
    // Photos is reached by the navigate call in onComplete, not by this flag changing.
    val isOnboardingCompleted by viewModel.isOnboardingCompleted.collectAsStateWithLifecycle()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED. These
    // values are read once here and passed down, so every destination sees the same snapshot.
    val mediaTimeline by viewModel.mediaTimeline.collectAsStateWithLifecycle()
    // mediaSections is the date-grouped form of the timeline that the Photos grid shows.
    val mediaSections by viewModel.mediaSections.collectAsStateWithLifecycle()
    // userName is collected again, as a holder, inside the Settings route below.
    val userName by viewModel.userName.collectAsStateWithLifecycle()
    // Both the permission launcher's callback and onboarding completion update this value through
    // updatePermissionStatus.
    val permissionStatus by viewModel.permissionStatus.collectAsStateWithLifecycle()
    val filterType by viewModel.filterType.collectAsStateWithLifecycle()
    // selectedIds, isSelectionMode and gridColumns are collected a second time below as holders.
    // Both copies follow the same flow, but the inline Photos screen uses the plain values and the
    // shared destinations use the holders.
    val selectedIds by viewModel.selectedIds.collectAsStateWithLifecycle()
    val isSelectionMode by viewModel.isSelectionMode.collectAsStateWithLifecycle()
    // The flow is gridColumns; the local name currentColumns matches the PhotosScreen parameter it
    // feeds.
    val currentColumns by viewModel.gridColumns.collectAsStateWithLifecycle()
    // memories feeds both the Photos header and the inline MemoryViewer route.
    val memories by viewModel.memories.collectAsStateWithLifecycle()
    // The destinations Photos opens, and theirs, are those of the app's graph (NavGraphContent.kt),
    // which take the State holders themselves.
    val selectedIdsState = viewModel.selectedIds.collectAsStateWithLifecycle()
    val isSelectionModeState = viewModel.isSelectionMode.collectAsStateWithLifecycle()
    val columnsState = viewModel.gridColumns.collectAsStateWithLifecycle()
    // albums and customAlbums stay as holders because AlbumsDestination and AlbumDetailDestination
    // read .value themselves.
    val albums = viewModel.albums.collectAsStateWithLifecycle()
    val customAlbums = viewModel.customAlbums.collectAsStateWithLifecycle()
    // favorites and searchResults go only to the routes that take holders. The inline Viewer here
    // uses mediaTimeline alone.
    val favorites = viewModel.favorites.collectAsStateWithLifecycle()
    val searchResults = viewModel.searchResults.collectAsStateWithLifecycle()
    val trashItems = viewModel.trashItems.collectAsStateWithLifecycle()
    // storageBreakdown, duplicateGroups, similarPhotoGroups and cleanupMetrics go only to
    // cleanupDestinations.
    val storageBreakdown = viewModel.storageBreakdown.collectAsStateWithLifecycle()
    val duplicateGroups = viewModel.duplicateGroups.collectAsStateWithLifecycle()
    val similarPhotoGroups = viewModel.similarPhotoGroups.collectAsStateWithLifecycle()
    val cleanupMetrics = viewModel.cleanupMetrics.collectAsStateWithLifecycle()
    // largeFiles and peopleGroups go only to largeFilesAndPeopleDestinations.
    val largeFiles = viewModel.largeFiles.collectAsStateWithLifecycle()
    val peopleGroups = viewModel.peopleGroups.collectAsStateWithLifecycle()
    // timelineState is the holder form of the same mediaTimeline flow, for destinations that take
    // holders.
    val timelineState = viewModel.mediaTimeline.collectAsStateWithLifecycle()
    val vaultItems = viewModel.vaultItems.collectAsStateWithLifecycle()
    // LocationGroupFlow is remembered per viewModel, so the flow is built once and not on every
    // recomposition. emptyList() is shown until it first emits.
    val locationGroups = remember(viewModel) { LocationGroupFlow(viewModel.mediaTimeline) }.collectAsStateWithLifecycle(emptyList())

    // Re-reads the permission status once the system dialog returns
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        // The per-permission result map is ignored, so the status always comes from
        // checkPermissionStatus and not from what the dialog reported.
        viewModel.updatePermissionStatus(PermissionHelper.checkPermissionStatus(context))
    }
    // Launchers must be registered unconditionally during composition, so this is created here and
    // not inside the camera click lambda.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { }

    // The NavHost below uses short default transitions. A forward move fades in over 220 ms while
    // sliding from 1/14 of the width, and the old screen fades out over 180 ms while sliding 1/18
    // the other way. On a 1080 px wide screen that is 77 px in and 60 px out, and pops mirror the
    // directions.
    Scaffold(modifier = modifier.fillMaxSize()) { scaffoldPadding ->
        NavHost(
            navController = navController,
            startDestination = if (isOnboardingCompleted) Screen.Photos.route else Screen.Onboarding.route,
            modifier = Modifier.padding(scaffoldPadding),
            enterTransition = {
                fadeIn(animationSpec = tween(durationMillis = 220)) +
                    slideInHorizontally(
                        initialOffsetX = { fullWidth -> fullWidth / 14 },
                        animationSpec = tween(durationMillis = 220)
                    )
            },
            exitTransition = {
                fadeOut(animationSpec = tween(durationMillis = 180)) +
                    slideOutHorizontally(
                        targetOffsetX = { fullWidth -> -fullWidth / 18 },
                        animationSpec = tween(durationMillis = 180)
                    )
            },
            popEnterTransition = {
                fadeIn(animationSpec = tween(durationMillis = 220)) +
                    slideInHorizontally(
                        initialOffsetX = { fullWidth -> -fullWidth / 14 },
                        animationSpec = tween(durationMillis = 220)
                    )
            },
            popExitTransition = {
                fadeOut(animationSpec = tween(durationMillis = 180)) +
                    slideOutHorizontally(
                        targetOffsetX = { fullWidth -> fullWidth / 18 },
                        animationSpec = tween(durationMillis = 180)
                    )
            }
        ) {

            // ------------------------------------------------------------------
            // Onboarding — first-time setup
            // ------------------------------------------------------------------
            composable(route = Screen.Onboarding.route) {
                // Uses the same onboarding content as the app's graph.
                OnboardingDestination(viewModel, context, navController, this, it)
            }

            // ------------------------------------------------------------------
            // Photos — main timeline
            // ------------------------------------------------------------------
            composable(route = Screen.Photos.route) {
                // The delegated values are read inside this lambda, so a change in any of them
                // recomposes this destination's content.
                PhotosScreen(
                    mediaTimeline = mediaTimeline,
                    mediaSections = mediaSections,
                    userName = userName,
                    permissionStatus = permissionStatus,
                    onRequestPermissions = {
                        val perms = PermissionHelper.getRequiredPermissions()
                        permissionLauncher.launch(perms)
                    },
                    selectedFilter = filterType,
                    onFilterChange = { filter -> viewModel.setFilterType(filter) },
                    selectedIds = selectedIds,
                    isSelectionMode = isSelectionMode,
                    currentColumns = currentColumns,
                    memories = memories,
                    onMemoryClick = { memory ->
                        navController.navigate(Screen.MemoryViewer.createRoute(memory.id))
                    },
                    onMediaClick = { item ->
                        navController.navigate(Screen.Viewer.createRoute(item.id, "photos"))
                    },
                    onToggleSelection = { item -> viewModel.toggleSelection(item.id) },
                    onToggleSelectionId = { id -> viewModel.toggleSelection(id) },
                    onSelectAll = {
                        viewModel.selectAll(mediaTimeline)
                    },
                    onClearSelection = { viewModel.clearSelection() },
                    onShareSelected = {
                        val items = mediaTimeline.filter { it.id in selectedIds }
                        if (items.isNotEmpty()) {
                            // Only selected ids still present in the current mediaTimeline are
                            // shared. If none remain, no chooser is opened.
                            val shareIntent = SharingHelper.createShareIntent(context, items)
                            // The chooser is shown every time, even if the user has a default app
                            // for this intent type.
                            context.startActivity(Intent.createChooser(shareIntent, "Share Selected Media"))
                        }
                    },
                    onDeleteSelected = { viewModel.deleteSelected() },
                    onOpenSettings = { navController.navigate(Screen.Settings.route) },
                    onOpenCamera = {
                        try {
                            // The empty JPEG file is created in cacheDir before the camera starts.
                            // If createTempFile throws, control goes to the catch below.
                            val photoFile = context.createMediaFile("image/jpeg")
                            // The authority must match a FileProvider declared for this package,
                            // and the file must lie under its configured paths. Otherwise
                            // getUriForFile throws, which lands in the catch below.
                            val uri = androidx.core.content.FileProvider.getUriForFile(
                                context,
                                "${context.packageName}.fileprovider",
                                photoFile
                            )
                            // cameraLauncher's callback is empty, so the success flag that
                            // TakePicture returns is not acted on here.
                            cameraLauncher.launch(uri)
                        } catch (_: Exception) {
                            // This runs when the file or its URI could not be made. With no output
                            // URI, the camera app chooses where to store the picture itself.
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // Started with startActivity rather than through a launcher, so no
                            // result is delivered back to this composable.
                            context.startActivity(intent)
                        }
                    },
                    onOpenSearch = { navController.navigate(Screen.Search.route) },
                    onOpenAlbums = { navController.navigate(Screen.Albums.route) },
                    onColumnsChange = { columns -> viewModel.setGridColumns(columns) },
                    onOpenTrash = { navController.navigate(Screen.Trash.route) },
                    onOpenFavorites = { navController.navigate(Screen.Favorites.route) },
                    onFavoriteSelected = { viewModel.favoriteSelected() },
                    onOpenSmartCleanup = { navController.navigate(Screen.SmartCleanup.route) },
                    onOpenPeople = { navController.navigate(Screen.People.route) },
                    onRefresh = { viewModel.refreshMedia() }
                )
            }

            // The screens Photos links to, and those they open, as the app's graph shows them
            composable(Screen.Settings.route) {
                // The theme, videos, memories and timeline holders are collected inside this
                // destination, so those flows are only collected while Settings is composed.
                SettingsDestination(viewModel, navController, viewModel.userName.collectAsStateWithLifecycle(), viewModel.themeMode.collectAsStateWithLifecycle(), columnsState, viewModel.showVideos.collectAsStateWithLifecycle(), viewModel.memoriesEnabled.collectAsStateWithLifecycle(), viewModel.timelineEnabled.collectAsStateWithLifecycle(), this, it)
            }
            composable(Screen.Search.route) {
                // searchQuery and recentSearches are likewise collected only while Search is
                // composed; the selection and column holders are the shared ones from above.
                SearchDestination(viewModel, navController, searchResults, selectedIdsState, context, viewModel.searchQuery.collectAsStateWithLifecycle(), viewModel.recentSearches.collectAsStateWithLifecycle(), isSelectionModeState, columnsState, this, it)
            }
            // Uses the same function and holders as the app's graph for Albums.
            composable(Screen.Albums.route) { AlbumsDestination(navController, viewModel, albums, customAlbums, this, it) }
            // Trash and Favorites use the holder copies of selection and columns, so selecting
            // there changes the same set that the Photos route shows.
            composable(Screen.Trash.route) { TrashDestination(navController, viewModel, trashItems, selectedIdsState, isSelectionModeState, columnsState, this, it) }
            composable(Screen.Favorites.route) { FavoritesDestination(navController, viewModel, favorites, selectedIdsState, context, isSelectionModeState, columnsState, this, it) }
            // albumNameArgument is private to NavGraphContent.kt, so the same string argument is
            // declared inline here.
            composable(Screen.AlbumDetail.route, arguments = listOf(navArgument("albumName") { type = NavType.StringType })) {
                AlbumDetailDestination(viewModel, navController, selectedIdsState, context, customAlbums, isSelectionModeState, columnsState, this, it)
            }
            // PrivateVault gets timelineState, the holder form of mediaTimeline.
            composable(Screen.PrivateVault.route) { PrivateVaultDestination(navController, viewModel, vaultItems, timelineState, this, it) }
            // locationGroups comes from the remembered LocationGroupFlow above.
            composable(Screen.Places.route) { PlacesDestination(navController, locationGroups, this, it) }
            // The grouped builders also register the cleanup, large-file and people routes in this
            // host.
            cleanupDestinations(navController, viewModel, storageBreakdown, duplicateGroups, similarPhotoGroups, cleanupMetrics)
            largeFilesAndPeopleDestinations(navController, viewModel, context, largeFiles, peopleGroups, selectedIdsState, isSelectionModeState, columnsState)

            // ------------------------------------------------------------------
            // Viewer — full-screen photo/video viewer
            // ------------------------------------------------------------------
            composable(
                route = Screen.Viewer.route,
                arguments = listOf(
                    navArgument("mediaId") { type = NavType.StringType }
                ),
                enterTransition = {
                    fadeIn(animationSpec = tween(durationMillis = 220))
                },
                exitTransition = {
                    fadeOut(animationSpec = tween(durationMillis = 180))
                },
                popEnterTransition = {
                    fadeIn(animationSpec = tween(durationMillis = 220))
                },
                popExitTransition = {
                    fadeOut(animationSpec = tween(durationMillis = 180))
                }
            ) { backStackEntry ->
                val mediaId = requireNotNull(backStackEntry.arguments?.getString("mediaId"))
                // The route carries only the id, and the item list is the shared mediaTimeline.
                // This route overrides the slide defaults with plain fades.
                MediaViewerScreen(
                    items = mediaTimeline,
                    startIndex = mediaTimeline.indexOfFirst { it.id == mediaId }.coerceAtLeast(0),
                    onBack = { navController.popBackStack() },
                    onToggleFavorite = { id -> viewModel.toggleFavorite(id) },
                    onDelete = { id -> viewModel.deleteSingle(id) },
                    // This graph has no editor destination; the app's NavGraph opens the editor.
                    onEdit = { },
                    modifier = Modifier
                )
            }

            // No transitions are set here, so this route uses the NavHost defaults. A missing
            // memoryId makes requireNotNull throw IllegalArgumentException.
            composable(
                route = Screen.MemoryViewer.route,
                arguments = listOf(navArgument("memoryId") { type = NavType.StringType })
            ) { backStackEntry ->
                val memoryId = requireNotNull(backStackEntry.arguments?.getString("memoryId"))
                // As with the viewer, the full memories list is passed, and memoryId only picks
                // the starting entry.
                MemoryPlayerScreen(
                    memories = memories,
                    initialMemoryId = memoryId,
                    onBack = { navController.popBackStack() }
                )
            }
        }
    }
}

/** The onboarding destination's content, shared by both navigation graphs. */
@Composable
internal fun OnboardingDestination(
    viewModel: MainViewModel,
    context: Context,
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) {
    // Onboarding completion is recorded before navigating, so the flag is already set
    // when Photos becomes the current destination.
    OnboardingScreen(
        onComplete = { enteredName: String ->
            viewModel.completeOnboarding(enteredName)
            // Refresh permission status immediately so PhotosScreen has fresh data
            viewModel.updatePermissionStatus(
                PermissionHelper.checkPermissionStatus(context)
            )
            navController.navigate(Screen.Photos.route) {
                // Onboarding is removed from the back stack, so Back from Photos
                // leaves the graph and does not return to setup.
                popUpTo(Screen.Onboarding.route) { inclusive = true }
            }
        }
    )
}

/** A new, empty file for the camera to write a photo of [mimeType] into. */
private fun Context.createMediaFile(mimeType: String): java.io.File =
    java.io.File.createTempFile("IMG_", if (mimeType == "image/jpeg") ".jpg" else "", cacheDir)

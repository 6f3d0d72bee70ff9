/*
 * Builds the app's root screen: it collects the view model's flows into Compose state, works out
 * from the current back-stack route whether the bottom bar is shown, and passes all of it to
 * NavGraphContent inside a Scaffold. Permission status is read once when the composable first
 * enters composition and pushed to the view model. Later permission and camera results come back
 * through two activity-result launchers, whose callbacks hand them to onPermissionsResult and
 * onMediaResult. The start destination follows the onboarding flag.
 */
package com.caltarex.gallery.ui.navigation

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.caltarex.gallery.ui.LocationGroupFlow
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.util.PermissionHelper

/**
 * Recomposes whenever the back-stack entry or any collected flow emits, so every flag below is
 * recomputed from the latest route and state on each pass.
 */
@Composable
fun NavGraph(
    viewModel: MainViewModel,
    navController: NavHostController = rememberNavController()
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Null until the navigation host has a current entry; in that case every route check below is
    // false, so the bar shows unless selection mode is on.
    val currentRoute = navBackStackEntry?.destination?.route

    // The collected states are handed on to the screen content, which reads them when it composes
    val isSelectionMode = viewModel.isSelectionMode.collectAsState()
    val isDarkTheme = isSystemInDarkTheme()

    // Read through the delegate here rather than passed on as State, because the start destination
    // must be decided in this composition.
    val isOnboardingCompleted by viewModel.isOnboardingCompleted.collectAsState()
    val userName = viewModel.userName.collectAsState()
    val permissionStatus = viewModel.permissionStatus.collectAsState()
    val mediaTimeline = viewModel.mediaTimeline.collectAsState()
    val mediaSections = viewModel.mediaSections.collectAsState()
    val filterType = viewModel.filterType.collectAsState()
    val selectedIds = viewModel.selectedIds.collectAsState()
    val albums = viewModel.albums.collectAsState()
    val customAlbums = viewModel.customAlbums.collectAsState()
    val favorites = viewModel.favorites.collectAsState()
    val trashItems = viewModel.trashItems.collectAsState()
    val searchQuery = viewModel.searchQuery.collectAsState()
    val searchResults = viewModel.searchResults.collectAsState()
    val recentSearches = viewModel.recentSearches.collectAsState()
    val currentTheme = viewModel.themeMode.collectAsState()
    val currentColumns = viewModel.gridColumns.collectAsState()
    val showVideos = viewModel.showVideos.collectAsState()
    val memories = viewModel.memories.collectAsState()
    val memoriesEnabled = viewModel.memoriesEnabled.collectAsState()
    val timelineEnabled = viewModel.timelineEnabled.collectAsState()
    val storageBreakdown = viewModel.storageBreakdown.collectAsState()
    val duplicateGroups = viewModel.duplicateGroups.collectAsState()

    val similarPhotoGroups = viewModel.similarPhotoGroups.collectAsState()
    val cleanupMetrics = viewModel.cleanupMetrics.collectAsState()

    val largeFiles = viewModel.largeFiles.collectAsState()
    val peopleGroups = viewModel.peopleGroups.collectAsState()
    val vaultItems = viewModel.vaultItems.collectAsState()
    // Places are the timeline's albums (LocationGroupFlow): a place opens its album, and media
    // carries no location of its own.
    val locationGroups = remember(viewModel) { LocationGroupFlow(viewModel.mediaTimeline) }.collectAsState(emptyList())

    // The Unit key runs this once per entry into composition, not on recomposition; status changes
    // after that arrive through the permission launcher's callback instead.
    LaunchedEffect(Unit) {
        val status = PermissionHelper.checkPermissionStatus(context)
        viewModel.updatePermissionStatus(status)
    }

    // Launchers must be registered on every composition, before any screen launches them; the
    // callback's context and view model come from this composition.
    val permissionLauncher = rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        onPermissionsResult(context, viewModel, permissions)
    }

    val cameraLauncher = rememberLauncherForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onMediaResult(viewModel, result)
    }

    val isOnboardingScreen = currentRoute == Screen.Onboarding.route
    // Prefix checks match any route string that begins with the given text, whatever follows it.
    // Equality would miss route strings with extra text after the prefix.
    val isViewerScreen = currentRoute?.startsWith("viewer") == true
    val isDetailScreen = currentRoute?.startsWith("album_detail") == true
    val isTrashScreen = currentRoute == Screen.Trash.route
    val isSettingsScreen = currentRoute == Screen.Settings.route

    // Cleanup & Utilities
    val isStorageScreen = currentRoute == Screen.StorageDashboard.route
    val isSmartCleanupScreen = currentRoute == Screen.SmartCleanup.route
    val isDuplicateScreen = currentRoute == Screen.DuplicateFinder.route
    val isSimilarPhotosScreen = currentRoute == Screen.SimilarPhotos.route
    val isLargeFilesScreen = currentRoute == Screen.LargeFiles.route
    val isPeopleScreen = currentRoute == Screen.People.route
    val isPersonDetailScreen = currentRoute?.startsWith("person_detail") == true
    val isPrivateVaultScreen = currentRoute == Screen.PrivateVault.route
    val isPlacesScreen = currentRoute == Screen.Places.route
    val isMemoryViewerScreen = currentRoute?.startsWith("memory_viewer") == true
    val isEditorScreen = currentRoute?.startsWith("editor") == true

    // The bar appears only on routes outside every listed group, and only when not selecting. For
    // example, on the Photos route with selection mode off, every flag is false and the bar shows;
    // entering selection mode on the same route hides it.
    val showBottomBar = !isOnboardingScreen &&
            !isViewerScreen &&
            !isDetailScreen &&
            !isTrashScreen &&
            !isSettingsScreen &&
            !isStorageScreen &&
            !isSmartCleanupScreen &&
            !isDuplicateScreen &&
            !isSimilarPhotosScreen &&
            !isLargeFilesScreen &&
            !isPeopleScreen &&
            !isPersonDetailScreen &&
            !isPrivateVaultScreen &&
            !isPlacesScreen &&
            !isMemoryViewerScreen &&
            !isEditorScreen &&
            !isSelectionMode.value

    // If the onboarding flag changes after the graph is built, a new value is passed down here;
    // whether the graph rebuilds with it depends on NavGraphContent.
    val startDestination = if (isOnboardingCompleted) Screen.Photos.route else Screen.Onboarding.route

    // orEmpty turns a null route into an empty string, which matches no screen route.
    Scaffold(
        bottomBar = { NavBottomBar(showBottomBar, isDarkTheme, currentRoute.orEmpty(), navController) },
        content = { innerPadding ->
            NavGraphContent(navController, startDestination, showBottomBar, viewModel, context, mediaTimeline, mediaSections, userName, permissionStatus, permissionLauncher, filterType, selectedIds, isSelectionMode, currentColumns, memories, cameraLauncher, albums, customAlbums, favorites, searchQuery, searchResults, recentSearches, trashItems, currentTheme, showVideos, memoriesEnabled, timelineEnabled, cleanupMetrics, storageBreakdown, duplicateGroups, similarPhotoGroups, largeFiles, peopleGroups, vaultItems, locationGroups, innerPadding)
        }
    )
}

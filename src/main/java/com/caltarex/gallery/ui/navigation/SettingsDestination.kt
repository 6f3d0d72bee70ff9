/*
 * Builds the settings destination and keeps small MainViewModel extensions that act on trash and
 * selection. settingsRoute reads each State holder through a one-line reader at the bottom of the
 * file and binds each setting's change callback to the matching view model method by reference. A
 * change therefore goes to the view model and returns as a new State value, which recomposes the
 * screen. Link entries push the related screens, and sign-out deletes the profile and then, inside
 * that call's callback, replaces the whole back stack with onboarding.
 */
package com.caltarex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.ThemeMode
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.screens.settings.SettingsScreen

// Selection and navigation callbacks for the trash screen, and the settings route
// that wires the settings screen to the view model and the navigation controller.
private fun NavHostController.popTrashBackStack() {
    // The Boolean result of popBackStack is ignored, so an empty back stack is not reported.
    popBackStack()
}

/**
 * This helper and the two below all pass just the id to toggleSelection, so selection is keyed by
 * id whether it starts from an item or a bare id.
 */
private fun MainViewModel.toggleSelection(item: MediaItem) {
    toggleSelection(item.id)
}

private fun MainViewModel.toggleSelectionFromList(item: MediaItem) {
    toggleSelection(item.id)
}

private fun MainViewModel.toggleSelectionById(id: String) {
    toggleSelection(id)
}

private fun MainViewModel.selectAllTrash(trashItems: State<List<MediaItem>>) {
    // Selects the list the state holds at call time; items added to trash later are not included.
    selectAll(trashItemsOf(trashItems))
}

private fun MainViewModel.clearTrashSelection() {
    clearSelection()
}

/**
 * Restore and permanent delete act on the view model's current selection; no ids are passed in.
 */
private fun MainViewModel.restoreTrashSelected() {
    restoreSelected()
}

private fun MainViewModel.permanentlyDeleteTrashSelected() {
    permanentlyDeleteSelected()
}

/**
 * Emptying trash takes no selection, unlike the two actions above.
 */
private fun MainViewModel.emptyTrashBin() {
    emptyTrash()
}

/**
 * The method references such as viewModel::setThemeMode are bound to this viewModel instance each
 * time the route composes.
 */
@Composable
private fun AnimatedContentScope.settingsRoute(
    viewModel: MainViewModel,
    navController: NavHostController,
    userName: State<String>,
    currentTheme: State<ThemeMode>,
    currentColumns: State<GridColumns>,
    showVideos: State<Boolean>,
    memoriesEnabled: State<Boolean>,
    timelineEnabled: State<Boolean>,
    entry: NavBackStackEntry
) {
    // The six values are read here through the readers below, so a change to any of those holders
    // recomposes this route.
    SettingsScreen(
        userName = userNameOf(userName),
        onUserNameChanged = viewModel::updateUserName,
        currentTheme = currentThemeOf(currentTheme),
        onThemeChanged = viewModel::setThemeMode,
        currentColumns = currentColumnsOf(currentColumns),
        onColumnsChanged = viewModel::setGridColumns,
        showVideos = showVideosOf(showVideos),
        onShowVideosChanged = viewModel::setShowVideos,
        memoriesEnabled = memoriesEnabledOf(memoriesEnabled),
        onMemoriesEnabledChanged = viewModel::setMemoriesEnabled,
        timelineEnabled = timelineEnabledOf(timelineEnabled),
        onTimelineEnabledChanged = viewModel::setTimelineEnabled,
        onNavigateToStorage = { navController.navigate(Screen.StorageDashboard.route) },
        onNavigateToCleanup = { navController.navigate(Screen.SmartCleanup.route) },
        onNavigateToPeople = { navController.navigate(Screen.People.route) },
        onNavigateToDuplicates = { navController.navigate(Screen.DuplicateFinder.route) },
        onNavigateToLargeFiles = { navController.navigate(Screen.LargeFiles.route) },
        onNavigateToTrash = { navController.navigate(Screen.Trash.route) },
        onNavigateToPrivateVault = { navController.navigate(Screen.PrivateVault.route) },
        onNavigateToPlaces = { navController.navigate(Screen.Places.route) },
        onSignOut = {
            viewModel.deleteUserProfile {
                // Navigation sits inside the callback given to deleteUserProfile rather than after
                // the call, so it runs only when the view model invokes that callback.
                navController.navigate(Screen.Onboarding.route) {
                    // popUpTo(0) with inclusive = true clears the whole back stack, so onboarding
                    // becomes the only entry and Back cannot return to settings or other screens
                    // of the profile just deleted.
                    popUpTo(0) { inclusive = true }
                }
            }
        },
        onBack = { navController.popBackStack() }
    )
}

/**
 * Gives settingsRoute the same destination shape as the other screens, so both hosts can call it
 * from inside composable { }.
 */
@Composable
internal fun SettingsDestination(
    viewModel: MainViewModel,
    navController: NavHostController,
    userName: State<String>,
    currentTheme: State<ThemeMode>,
    currentColumns: State<GridColumns>,
    showVideos: State<Boolean>,
    memoriesEnabled: State<Boolean>,
    timelineEnabled: State<Boolean>,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry
) = scope.settingsRoute(viewModel, navController, userName, currentTheme, currentColumns, showVideos, memoriesEnabled, timelineEnabled, entry)

// State readers of the settings and trash destinations
private fun userNameOf(state: State<String>): String = state.value
/**
 * Each reader returns the holder's current value. Called during composition, as settingsRoute
 * does, the read makes the calling composable recompose when that value changes.
 */
private fun currentThemeOf(state: State<ThemeMode>): ThemeMode = state.value
private fun currentColumnsOf(state: State<GridColumns>): GridColumns = state.value
private fun showVideosOf(state: State<Boolean>): Boolean = state.value
private fun memoriesEnabledOf(state: State<Boolean>): Boolean = state.value
private fun timelineEnabledOf(state: State<Boolean>): Boolean = state.value
/**
 * selectAllTrash calls this from a click callback, outside composition, so it only reads the list
 * current at that moment.
 */
private fun trashItemsOf(state: State<List<MediaItem>>): List<MediaItem> = state.value

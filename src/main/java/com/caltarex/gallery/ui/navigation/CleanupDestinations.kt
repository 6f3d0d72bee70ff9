/*
 * Adds four storage and cleanup screens to the navigation graph. Each screen gets the current
 * value of one State that the caller passes in. Because that value is read inside the composable
 * lambda, Compose redraws the screen when the State changes. Each screen's callbacks are wired
 * either to NavHostController moves or to MainViewModel methods.
 */
package com.caltarex.gallery.ui.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.caltarex.gallery.data.model.CleanupMetrics
import com.caltarex.gallery.data.model.DuplicateGroup
import com.caltarex.gallery.data.model.SimilarPhotoGroup
import com.caltarex.gallery.data.model.StorageBreakdown
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.screens.storage.DuplicateFinderScreen
import com.caltarex.gallery.ui.screens.storage.SimilarPhotosScreen
import com.caltarex.gallery.ui.screens.storage.SmartCleanupScreen
import com.caltarex.gallery.ui.screens.storage.StorageDashboardScreen

// Cleanup and storage destinations of the navigation graph.
internal fun NavGraphBuilder.cleanupDestinations(
    navController: NavHostController,
    viewModel: MainViewModel,
    storageBreakdown: State<StorageBreakdown>,
    duplicateGroups: State<List<DuplicateGroup>>,
    similarPhotoGroups: State<List<SimilarPhotoGroup>>,
    cleanupMetrics: State<CleanupMetrics>
) {
    composable(Screen.SmartCleanup.route) {
        // The arguments are positional, so their order must match the screen's parameters. Back
        // pops the stack, the next four callbacks open other screens, and the last one empties the
        // trash in place without navigating.
        SmartCleanupScreen(
            cleanupMetrics.value,
            { navController.popBackStack() },
            { navController.navigate(Screen.DuplicateFinder.route) },
            { navController.navigate(Screen.SimilarPhotos.route) },
            { navController.navigate(Screen.LargeFiles.route) },
            { navController.navigate(Screen.Trash.route) },
            { viewModel.emptyTrash() }
        )
    }

    composable(Screen.StorageDashboard.route) {
        // Offers the same links as Smart Cleanup, minus Similar Photos and emptying the trash.
        StorageDashboardScreen(
            storageBreakdown.value,
            { navController.popBackStack() },
            { navController.navigate(Screen.DuplicateFinder.route) },
            { navController.navigate(Screen.LargeFiles.route) },
            { navController.navigate(Screen.Trash.route) }
        )
    }

    composable(Screen.DuplicateFinder.route) {
        // The selection from the screen is passed unchanged to deleteDuplicates. Tapping an item
        // opens the Viewer route built from the item's id and "photos".
        DuplicateFinderScreen(
            duplicateGroups.value,
            { navController.popBackStack() },
            { viewModel.deleteDuplicates(it) },
            { item -> navController.navigate(Screen.Viewer.createRoute(item.id, "photos")) }
        )
    }

    composable(Screen.SimilarPhotos.route) {
        // Wired like the duplicate finder, except deletion goes to deleteSimilarPhotos.
        SimilarPhotosScreen(
            similarPhotoGroups.value,
            { navController.popBackStack() },
            { viewModel.deleteSimilarPhotos(it) },
            { item -> navController.navigate(Screen.Viewer.createRoute(item.id, "photos")) }
        )
    }
}

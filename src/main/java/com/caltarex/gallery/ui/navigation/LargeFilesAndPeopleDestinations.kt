/*
 * Registers three composable routes on the graph. The large files list sends its deletions
 * straight to deleteLargeFiles. The people list creates persons and opens one by id, and the
 * person detail resolves that id to a PersonGroup. The detail screen draws on the shared
 * selection, column count and media timeline, and wires its person-specific actions to view model
 * calls or helpers keyed on the resolved person. When the id stops resolving, the detail route
 * removes itself from the back stack.
 */
package com.caltarex.gallery.ui.navigation

import android.content.Context
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.PersonGroup
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.screens.people.PeopleScreen
import com.caltarex.gallery.ui.screens.people.PersonDetailScreen
import com.caltarex.gallery.ui.screens.storage.LargeFilesScreen
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

// Screen content for the large files, people and person detail destinations. The person detail
// actions are the helpers of VaultPlacesAndMemoryViewerDestinations.kt.
fun NavGraphBuilder.largeFilesAndPeopleDestinations(
    navController: NavHostController,
    viewModel: MainViewModel,
    context: Context,
    largeFiles: State<List<MediaItem>>,
    peopleGroups: State<List<PersonGroup>>,
    selectedIds: State<Set<String>>,
    isSelectionMode: State<Boolean>,
    currentColumns: State<GridColumns>
) {

    // The lists come in as State and are read only inside each destination, so a change recomposes
    // just the screen that shows it.
    composable(route = Screen.LargeFiles.route) {
        // Callbacks are remembered so the screen gets the same lambda instances across
        // recompositions. Keys must include every captured object, or a lambda would keep a stale
        // one.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Deletion receives the ids chosen on that screen as a Set, not the shared selectedIds
        // state.
        val onDelete = remember(viewModel) { { ids: Set<String> -> viewModel.deleteLargeFiles(ids) } }
        // Opening a large file uses the "photos" source for the viewer.
        val onOpen = remember(navController) { { item: MediaItem -> navController.navigate(Screen.Viewer.createRoute(item.id, "photos")) } }
        LargeFilesScreen(
            largeFiles = largeFiles.value,
            onBack = onBack,
            onDeleteSelected = onDelete,
            onOpenMedia = onOpen
        )
    }

    // Lambdas are remembered inline with the same keys as in the large files route.
    composable(route = Screen.People.route) {
        // onCreatePerson forwards the typed name as is; no empty or duplicate check happens here.
        PeopleScreen(
            peopleGroups = peopleGroups.value,
            onPersonClick = remember(navController) { { person: PersonGroup -> navController.navigate(Screen.PersonDetail.createRoute(person.id)) } },
            onCreatePerson = remember(viewModel) { { name: String -> viewModel.createPerson(name) } },
            onBack = remember(navController) { { navController.popBackStack() } }
        )
    }

    // personId is a string argument with no default that is not nullable, so a route missing it
    // does not match this destination.
    composable(
        route = Screen.PersonDetail.route,
        arguments = listOf(
            navArgument("personId") { type = NavType.StringType }
        )
    ) { backStackEntry ->
        val rawPersonId = backStackEntry.arguments?.getString("personId") ?: ""
        // The id arrives as a route segment, so percent escapes (and '+' as a space) are decoded
        // before matching PersonGroup.id. A malformed escape makes URLDecoder throw, and then the
        // raw value is used as is.
        val personId = try { URLDecoder.decode(rawPersonId, StandardCharsets.UTF_8.toString()) } catch (e: Exception) { rawPersonId }
        // The lookup runs against the current peopleGroups on every recomposition. If a person is
        // deleted or its id changes, this returns null and the screen leaves through the else
        // branch.
        val person = peopleGroups.value.find { it.id == personId }

        // Everything in this branch, including the timeline collection, exists only while the
        // person resolves.
        if (person != null) {
            // The result keys the onSelectAll and onShareSelected lambdas below, so they are rebuilt
            // whenever a different list comes back.
            val personMedia = viewModel.getPersonMedia(person)
            // galleryItems collects mediaTimeline here, so that collection starts and stops with
            // this branch. onShareSelected is keyed on the selectedIds holder, whose identity
            // stays the same, so the lambda is not rebuilt on each selection change and receives
            // the holder rather than a snapshot. Cover, add, remove and rename are keyed on
            // person, so a new PersonGroup object rebuilds them with it.
            PersonDetailScreen(
                person = person,
                mediaList = personMedia,
                galleryItems = viewModel.mediaTimeline.collectAsState().value,
                selectedIds = selectedIds.value,
                isSelectionMode = isSelectionMode.value,
                currentColumns = currentColumns.value,
                onBack = remember(navController) { { navController.popBackStack() } },
                onMediaClick = remember(navController) { { item -> openPersonMediaItem(navController, item) } },
                onMediaSelect = remember(viewModel) { { item -> togglePersonMediaSelection(viewModel, item) } },
                onToggleSelection = remember(viewModel) { { id -> viewModel.toggleSelection(id) } },
                onSelectAll = remember(viewModel, personMedia) { { selectAllPersonMedia(viewModel, personMedia) } },
                onClearSelection = remember(viewModel) { { viewModel.clearSelection() } },
                onFavoriteSelected = remember(viewModel) { { viewModel.favoriteSelected() } },
                onShareSelected = remember(personMedia, selectedIds, context) { { sharePersonSelection(context, personMedia, selectedIds) } },
                onDeleteSelected = remember(viewModel) { { viewModel.deleteSelected() } },
                onRemoveFromPerson = remember(viewModel, person) { { ids -> removePersonMedia(viewModel, person, ids) } },
                onSetCover = remember(viewModel, person) { { id -> viewModel.setPersonCover(person.id, id) } },
                onAddMedia = remember(viewModel, person) { { ids -> viewModel.addMediaToPerson(person.id, ids) } },
                onNameChange = remember(viewModel, person) { { name -> renamePerson(viewModel, person, name) } },
                onDeletePerson = remember(viewModel, person, navController) { { deletePersonAndGoBack(viewModel, person, navController) } }
            )
        } else {
            // Unknown person: leave the screen
            LaunchedEffect(Unit) {
                // Keyed on Unit, this runs once while this branch stays composed, so
                // recompositions don't pop the back stack repeatedly. A person deleted here has
                // already left (deletePersonAndGoBack): popping again would leave People too.
                if (navController.currentBackStackEntry == backStackEntry) navController.popBackStack()
            }
        }
    }
}

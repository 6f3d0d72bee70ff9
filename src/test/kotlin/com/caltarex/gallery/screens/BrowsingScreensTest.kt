/*
 * Drives MainActivity end to end under Robolectric and Compose UI tests. Each test starts from
 * onboard() and then uses the app the way a user would, with taps, long presses, drags and typed
 * text. Nodes are found by content description (one per media filename), by visible text or by
 * semantics actions. Every step that depends on loading data waits with waitFor or gone. Some
 * checks reach past the UI to prove the screens act on real storage: the activity's MainViewModel
 * flows, files under the host media folder, started intents and requested permissions.
 */
package com.caltarex.gallery.screens

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.caltarex.gallery.AppTestBase
import com.caltarex.gallery.MainActivity
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.util.PermissionHelper
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Onboarding, media access, Photos, Albums, Favorites, Search, Trash and Settings through MainActivity.
 * The window is 320dp wide: wider, a text field in a dialog never lets Compose idle under
 * Robolectric (robolectric/robolectric#8460).
 */
@Config(qualifiers = "w320dp-h891dp")
class BrowsingScreensTest : AppTestBase() {

    /**
     * Polls for up to 10 s until no node matches, as the counterpart to waitFor for things that
     * should disappear, and fails on timeout.
     */
    private fun gone(matcher: androidx.compose.ui.test.SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    // IMG_sunset.jpg can also be a memory's cover on Photos: these two never are.
    private val forest = hasContentDescription("IMG_forest.jpg")
    private val clip = hasContentDescription("VID_clip.mp4")
    /**
     * ViewModelProvider on the activity returns the instance already bound to it, so the test
     * reads the same flows the screens show.
     */
    private val viewModel get() = ViewModelProvider(compose.activity)[MainViewModel::class.java]
    /**
     * Returns the matched cell's width in pixels: fewer grid columns make it wider, more make it
     * narrower.
     */
    private fun width(matcher: SemanticsMatcher) = compose.onNode(matcher).fetchSemanticsNode().size.width

    private fun selectForestAndClip() {
        waitFor(forest)
        // A long press starts selection with forest, and a plain tap then adds clip.
        compose.onNode(forest).performTouchInput { longClick() }
        compose.onNode(clip).performClick()
        waitFor(hasText("2 selected"))
    }

    private fun openFromMenu(label: String) {
        // Opens the overflow menu and then picks the entry with this label.
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText(label).performClick()
    }

    @Test
    fun withoutMediaAccessPhotosSaysSoAndTheGrantedAnswerLoadsTheMedia() {
        // After onboarding with access, the activity is closed and the permissions are revoked, so
        // the next launch starts without media access.
        onboard()
        compose.activityRule.scenario.close()
        val permissions = PermissionHelper.getRequiredPermissions()
        shadowOf(app).denyPermissions(*permissions)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor(hasText("No access to your media"))
            compose.onNodeWithText("Grant Access").performClick()
            // Robolectric records the permission request instead of showing a dialog, so the test
            // grants the permissions and delivers the result itself.
            scenario.onActivity { activity ->
                val request = shadowOf(activity).lastRequestedPermission
                // The screen must ask for exactly the permissions that PermissionHelper lists.
                assertArrayEquals(permissions, request.requestedPermissions)
                shadowOf(app).grantPermissions(*permissions)
                val granted = IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED }
                activity.onRequestPermissionsResult(request.requestCode, permissions, granted)
            }
            // Media appearing shows that the granted result started a load.
            waitFor(forest)
        }
    }

    @Test
    fun photosColumnControlNarrowsTheGridAndTheVideosChipShowsOnlyTheVideo() {
        onboard()
        waitFor(forest)
        val before = width(forest)
        compose.onNodeWithContentDescription("Grid columns").performClick()
        // A narrower cell means the control added columns.
        compose.waitUntil(10_000) { width(forest) < before }
        compose.onNodeWithText("Videos").performClick()
        // The Videos chip hides the photos and keeps the clip.
        gone(forest)
        compose.onNode(clip).assertExists()
    }

    @Test
    fun theScrubberOpensASectionAtItsHeaderAfterAnEarlierSectionGrew() {
        onboard()
        waitFor(forest)
        val camera = File(host.media, "Camera")
        // Copies an existing camera file under a new name, dates it earlierMs before its source
        // and notifies the images URI so that the timeline reloads.
        fun add(name: String, like: String, earlierMs: Long) {
            val source = File(camera, like)
            source.copyTo(File(camera, name)).setLastModified(source.lastModified() - earlierMs)
            app.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        }
        // Long sections before and after the second section's header, so a jump there is not clamped.
        for (i in 1..30) add("IMG_a$i.jpg", "IMG_sunset.jpg", i * 1000L)
        for (i in 1..30) add("IMG_b$i.jpg", "IMG_forest.jpg", i * 1000L)
        // The 60 copies plus the two source files make 62 IMG_ items.
        compose.waitUntil(10_000) { viewModel.mediaTimeline.value.count { it.filename.startsWith("IMG_") } == 62 }
        // The grid is taken to be the tallest node that can scroll to an index, which tells it
        // apart from any shorter scrolling row.
        val grid = compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().maxBy { it.size.height }
        // This is the scrub track's length in pixels: the grid height less 80dp.
        val rail = grid.size.height - 80 * grid.layoutInfo.density.density
        val sections = viewModel.mediaSections.value.size
        fun scrubTo(section: Int) = compose.onRoot().performTouchInput {
            // The drag starts 8 px in from the grid's right edge and 20 px above the section's
            // share of the track; with 4 sections, for example, section 2 starts at two thirds of
            // the track minus 20 px.
            val start = grid.boundsInRoot.topRight + Offset(-8f, rail * section / (sections - 1) - 20f)
            // The drag crosses that point and ends 21 px below it.
            down(start); moveBy(Offset(0f, 40f)); moveBy(Offset(0f, 1f)); up()
        }
        scrubTo(2)
        // The first section grows by one item; the number of sections stays.
        add("IMG_a0.jpg", "IMG_sunset.jpg", 500L)
        // Waits for the new item before the sections are checked.
        compose.waitUntil(10_000) { viewModel.mediaTimeline.value.any { it.filename == "IMG_a0.jpg" } }
        // The section count is unchanged, so scrubTo(1) still aims at the second section.
        assertEquals(sections, viewModel.mediaSections.value.size)
        scrubTo(1)
        compose.waitForIdle()
        // The second section's header is at the top: the first section's last item is above it.
        val last = compose.onAllNodes(hasContentDescription("IMG_a30.jpg")).fetchSemanticsNodes()
        // Every composed IMG_a30 node must end above the grid's top; if the item is no longer
        // composed at all, the list is empty and the check also passes.
        assertTrue(last.all { it.boundsInRoot.bottom <= grid.boundsInRoot.top })
    }

    @Test
    fun sharingTheSelectionOpensAChooserCarryingTheSelectedItems() {
        onboard()
        selectForestAndClip()
        compose.onNodeWithContentDescription("Share").performClick()
        // The share action must start a chooser that wraps the real send intent.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // Each stream URI is resolved to its display name through the content resolver, so the
        // check does not depend on the URI's form.
        val names = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.map { uri ->
            app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!
                .use { it.moveToFirst(); it.getString(0) }
        }
        assertEquals(setOf("IMG_forest.jpg", "VID_clip.mp4"), names.toSet())
    }

    @Test
    fun aCustomAlbumIsRenamedAndDeletedAndADeviceAlbumOpensOnItsItems() {
        onboard()
        compose.onNodeWithText("Albums").performClick()
        compose.onNodeWithContentDescription("Create album").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Trips")
        compose.onNodeWithText("Create").performClick()
        // Row actions carry the album's name in their descriptions, so the new description shows
        // the album was created and later renamed.
        waitFor(hasContentDescription("Rename Trips"))
        compose.onNodeWithContentDescription("Rename Trips").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("Tours")
        compose.onNodeWithText("Rename").performClick()
        waitFor(hasContentDescription("Delete Tours"))
        compose.onNodeWithContentDescription("Delete Tours").performClick()
        compose.onNodeWithText("Delete").performClick()
        // Once the album is deleted, its name is gone from the screen.
        gone(hasText("Tours"))

        waitFor(hasText("Camera"))
        compose.onNodeWithText("Camera").performClick()
        waitFor(forest)
        // The Camera album lists the camera items but not the screenshot.
        compose.onNodeWithContentDescription("Screenshot_home.png").assertDoesNotExist()
    }

    @Test
    fun anItemAddedFromPhotosToACustomAlbumShowsThereAndIsRemovedFromIt() {
        onboard()
        compose.onNodeWithText("Albums").performClick()
        compose.onNodeWithContentDescription("Create album").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Trips")
        compose.onNodeWithText("Create").performClick()
        waitFor(hasContentDescription("Rename Trips"))
        compose.onNodeWithText("Photos").performClick()
        waitFor(forest)
        compose.onNode(forest).performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Add to album").performClick()
        // Choosing the album in the picker adds the item and ends selection.
        compose.onNodeWithText("Trips").performClick()
        gone(hasText("1 selected"))

        compose.onNodeWithText("Albums").performClick()
        compose.onNodeWithText("Trips").performClick()
        waitFor(forest)
        // Only the added item is in the album.
        compose.onNode(clip).assertDoesNotExist()
        compose.onNode(forest).performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Remove from Album").performClick()
        // Removing the only item leaves the album empty.
        waitFor(hasText("Album is empty"))
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Photos").performClick()
        // The item is still on Photos, so removing it from the album did not delete it.
        waitFor(forest)
    }

    @Test
    fun trashDeletesForeverAndEmptiesThroughTheMediaStore() {
        onboard()
        selectForestAndClip()
        compose.onNodeWithContentDescription("Delete").performClick()
        // The dialog's confirm button is also labeled Delete.
        compose.onNodeWithText("Delete").performClick()
        // Deleting from Photos moves both items to trash, so they leave Photos.
        gone(forest)
        openFromMenu("Trash")
        waitFor(forest)
        compose.onNode(forest).performClick()
        compose.onNodeWithText("Delete forever").performClick()
        compose.onNodeWithText("Delete").performClick()
        val camera = File(host.media, "Camera")
        // Delete forever removes forest's file from disk, while clip's file stays because it is
        // only in trash.
        compose.waitUntil(10_000) { !File(camera, "IMG_forest.jpg").exists() }
        assertTrue(File(camera, "VID_clip.mp4").exists())

        compose.onNodeWithText("Empty trash").performClick()
        compose.onNodeWithText("Delete").performClick()
        waitFor(hasText("Trash is empty"))
        // This is checked right after the empty state shows, so emptying must have deleted clip's
        // file by then.
        assertFalse(File(camera, "VID_clip.mp4").exists())
    }

    @Test
    fun settingsColumnsVideosAndMemoriesChangePhotos() {
        onboard()
        // Five favorites make the memories strip show "Your Favorites".
        val strip = hasText("Your Favorites")
        waitFor(clip)
        // Long-pressing clip and then choosing Select all selects every item, and Favorite marks
        // them all.
        compose.onNode(clip).performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Select all").performClick()
        compose.onNodeWithContentDescription("Favorite").performClick()
        waitFor(strip)
        val before = width(forest)
        openFromMenu("Settings")
        // Fewer columns make the cells wider, which is checked once the test is back on Photos.
        compose.onNodeWithText("2 Columns").performScrollTo().performClick()
        // Each switch is clicked once, which turns videos and memories off.
        for (label in listOf("Show videos", "Memories")) compose.onNode(hasText(label) and isToggleable()).performScrollTo().performClick()
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor(forest)
        compose.waitUntil(10_000) { width(forest) > before }
        gone(strip)
        // With both switches off, the memories strip and the clip disappear.
        gone(clip)
    }

    @Test
    fun onboardingOpensPhotosWithTheMediaAndTheNextStartSkipsIt() {
        // Onboards with a name, which the next start greets.
        onboard("Ana")
        waitFor(hasContentDescription("IMG_sunset.jpg"))
        // A new start: a new activity and view model over the stored preferences.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(hasText("Hello, Ana"))
            // Onboarding is skipped on the second start.
            compose.onNodeWithText("Get Started").assertDoesNotExist()
            // The new start's media query (debounced) ends before the test does.
            waitFor(forest)
        }
    }

    @Test
    fun aCreatedCustomAlbumShowsBesideTheDeviceAlbums() {
        onboard()
        compose.onNodeWithText("Albums").performClick()
        waitFor(hasText("Camera"))
        compose.onNodeWithContentDescription("Create album").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Trips")
        compose.onNodeWithText("Create").performClick()
        // The new album shows on the Albums screen, where Camera already was.
        waitFor(hasText("Trips"))
    }

    @Test
    fun searchFindsAnItemByNameAndKeepsTheQueryAsRecent() {
        onboard()
        compose.onNodeWithText("Search").performClick()
        // Typing sunset finds that file and not forest.
        compose.onNode(hasSetTextAction()).performTextInput("sunset")
        waitFor(hasContentDescription("IMG_sunset.jpg"))
        compose.onNodeWithContentDescription("IMG_forest.jpg").assertDoesNotExist()

        compose.onNodeWithContentDescription("Clear query").performClick()
        // Clearing the query shows sunset as a recent search with its own remove button.
        waitFor(hasContentDescription("Remove sunset"))
        compose.onNodeWithContentDescription("Remove sunset").performClick()
        // Removing the recent search leaves no sunset text on screen.
        gone(hasText("sunset"))
    }

    @Test
    fun anItemDeletedFromPhotosShowsInTrashAndIsRestored() {
        onboard()
        val forest = hasContentDescription("IMG_forest.jpg")
        waitFor(forest)
        compose.onNode(forest).performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Delete").performClick()
        compose.onNodeWithText("Delete").performClick()
        gone(forest)

        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Trash").performClick()
        waitFor(forest)
        compose.onNode(forest).performClick()
        // Restore empties the trash and returns forest to Photos, reached after Back.
        compose.onNodeWithText("Restore").performClick()
        waitFor(hasText("Trash is empty"))
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor(forest)
    }

    @Test
    fun anItemFavoritedInPhotosShowsInFavorites() {
        onboard()
        val forest = hasContentDescription("IMG_forest.jpg")
        waitFor(forest)
        compose.onNode(forest).performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Favorite").performClick()
        // Selection ends after Favorite, which shows as the counter going away.
        gone(hasText("1 selected"))

        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Favorites").performClick()
        waitFor(forest)
        // Favorites holds only the favorited item.
        compose.onNodeWithContentDescription("IMG_sunset.jpg").assertDoesNotExist()
    }

    @Test
    fun signingOutInSettingsReturnsToOnboarding() {
        onboard()
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        // Two nodes say Sign out, the settings row and the dialog's confirm button, and only the
        // dialog's one is clicked.
        compose.onNode(hasText("Sign out") and hasAnyAncestor(isDialog())).performClick()
        // Signing out returns to onboarding's start button.
        waitFor(hasText("Get Started"))
    }
}

package com.caltarex.gallery.screens

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.caltarex.gallery.AppTestBase
import com.caltarex.gallery.MainActivity
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * Onboarding, Photos, Albums, Search and Trash (jobs 2, 4, 5, 6, 11, 12) through MainActivity.
 * The window is 320dp wide: wider, a text field in a dialog never lets Compose idle under
 * Robolectric (robolectric/robolectric#8460).
 */
@Config(qualifiers = "w320dp-h891dp")
class BrowsingScreensTest : AppTestBase() {

    private fun gone(matcher: androidx.compose.ui.test.SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }

    @Test
    fun onboardingOpensPhotosWithTheMediaAndTheNextStartSkipsIt() {
        onboard("Ana")
        waitFor(hasContentDescription("IMG_sunset.jpg"))
        // A new start: a new activity and view model over the stored preferences.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(hasText("Hello, Ana"))
            compose.onNodeWithText("Get Started").assertDoesNotExist()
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
        waitFor(hasText("Trips"))
    }

    @Test
    fun searchFindsAnItemByNameAndKeepsTheQueryAsRecent() {
        onboard()
        compose.onNodeWithText("Search").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("sunset")
        waitFor(hasContentDescription("IMG_sunset.jpg"))
        compose.onNodeWithContentDescription("IMG_forest.jpg").assertDoesNotExist()

        compose.onNodeWithContentDescription("Clear query").performClick()
        waitFor(hasContentDescription("Remove sunset"))
        compose.onNodeWithContentDescription("Remove sunset").performClick()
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
        compose.onNodeWithText("Restore").performClick()
        waitFor(hasText("Trash is empty"))
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor(forest)
    }
}

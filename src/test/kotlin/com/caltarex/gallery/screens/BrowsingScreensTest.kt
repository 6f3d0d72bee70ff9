package com.caltarex.gallery.screens

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.caltarex.gallery.AppTestBase
import com.caltarex.gallery.MainActivity
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * Onboarding, Photos, Albums, Favorites, Search, Trash and Settings (jobs 2, 4-6, 9, 11-13) through MainActivity.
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

    @Test
    fun anItemFavoritedInPhotosShowsInFavorites() {
        onboard()
        val forest = hasContentDescription("IMG_forest.jpg")
        waitFor(forest)
        compose.onNode(forest).performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Favorite").performClick()
        gone(hasText("1 selected"))

        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Favorites").performClick()
        waitFor(forest)
        compose.onNodeWithContentDescription("IMG_sunset.jpg").assertDoesNotExist()
    }

    @Test
    fun signingOutInSettingsReturnsToOnboarding() {
        onboard()
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        compose.onNode(hasText("Sign out") and hasAnyAncestor(isDialog())).performClick()
        waitFor(hasText("Get Started"))
    }
}

package com.caltarex.gallery.app

import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.caltarex.gallery.AppTestBase
import com.caltarex.gallery.MainActivity
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.navigation.NavGraph
import java.io.File
import java.net.URL
import org.junit.Test

class StartTest : AppTestBase() {

    /** The sample media and one more new photo: four items of this week make a memory. */
    override fun writeMedia(root: File) {
        super.writeMedia(root)
        File(root, "Camera/IMG_sunset.jpg").copyTo(File(root, "Camera/IMG_dawn.jpg"))
    }

    @Test
    fun firstRunOnboardsIntoPhotosAndTheNextStartOpensPhotos() {
        waitFor(hasText("Get Started"))
        onboard("Ada")
        waitFor(hasContentDescription("IMG_sunset.jpg"))
        waitFor(hasContentDescription("Screenshot_home.png"))
        // Onboarding registered this device with the backup server.
        compose.waitUntil(20_000) { URL(host.server.baseUrl() + "/admin/devices").readText().contains("\"device_id\"") }

        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(hasText("Hello, Ada"))
            waitFor(hasContentDescription("IMG_sunset.jpg"))
            compose.onAllNodesWithText("Get Started").assertCountEquals(0)
        }
    }

    private fun count(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().size

    /** Clicks the last match (a grid item comes after the memories strip's cover of the same file). */
    private fun click(matcher: SemanticsMatcher, scroll: Boolean = false) =
        compose.onAllNodes(matcher).onLast().apply { if (scroll) performScrollTo() }.performClick()

    /** Clicks [target] and waits until [shown] stands and [gone] (a mark of the screen left) is gone. */
    private fun open(target: SemanticsMatcher, shown: SemanticsMatcher, gone: SemanticsMatcher, scroll: Boolean = false) {
        click(target, scroll)
        compose.waitUntil(20_000) { count(shown) > 0 && count(gone) == 0 }
    }

    private fun back(shown: SemanticsMatcher) {
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor(shown)
    }

    private fun tab(title: String) = hasText(title) and isSelectable()

    @Test
    fun everyBottomTabAndEveryScreenRouteOpens() {
        onboard("Ada")
        val photos = hasContentDescription("IMG_sunset.jpg")
        waitFor(photos)
        val bar = tab("Photos")

        // Bottom tabs, and the routes that open from them
        open(tab("Albums"), hasContentDescription("Create album"), hasText("Hello, Ada"))
        compose.onNode(tab("Albums") and isSelected()).assertExists()
        open(hasText("Camera"), hasContentDescription("IMG_forest.jpg"), bar)
        back(hasContentDescription("Create album"))

        open(tab("Memories"), hasText("Recently Added"), hasContentDescription("Create album"))
        open(hasText("Recently Added"), hasText("Play Recently Added"), bar)
        back(hasText("Recently Added"))

        open(tab("Search"), hasText("Search by name or album"), hasText("Recently Added"))
        compose.onAllNodes(hasText("Search by name or album")).onFirst().performTextInput("forest")
        waitFor(hasContentDescription("IMG_forest.jpg"))

        open(tab("Photos"), photos, hasText("Search by name or album"))
        open(photos, hasContentDescription("Details"), bar)
        open(hasContentDescription("Edit"), hasText("Edit"), hasContentDescription("Details"))
        back(hasContentDescription("Details"))
        back(bar)

        // The tool screens, from the Photos menu and from Settings
        val menu = hasContentDescription("More options")
        click(menu)
        open(hasText("Favorites"), hasText("Favorites"), hasText("Refresh"))
        back(photos)
        click(menu)
        open(hasText("Settings"), hasText("Sign out"), bar)
        val settings = hasText("Save name")
        for (title in listOf("Storage", "Duplicates", "Large Files", "Trash", "Private Vault", "Places")) {
            open(hasText(title), hasText(title), settings, scroll = true)
            back(settings)
        }
        open(hasText("Smart Cleanup"), hasText("Similar photos"), settings, scroll = true)
        open(hasText("Similar photos"), hasText("Similar Photos"), hasText("Large files"))
        back(hasText("Large files"))
        back(settings)

        open(hasText("People"), hasContentDescription("Add person"), settings, scroll = true)
        open(hasText("Person 1"), hasContentDescription("Delete person"), hasContentDescription("Add person"))
    }

    @Test
    fun theOtherNavGraphOpensTheScreensOfThePhotosMenuAndSearchAndTheirLinks() {
        onboard("Ada")
        val viewModel = ViewModelProvider(compose.activity)[MainViewModel::class.java]
        compose.runOnUiThread { compose.activity.setContent { NavGraph(viewModel, Modifier) } }
        val photos = hasText("Hello, Ada")
        waitFor(photos)
        for ((item, shown) in listOf("Albums" to "Camera", "Favorites" to "No favorites yet", "Trash" to "Trash is empty",
            "Smart Cleanup" to "Similar photos", "People" to "Person 1", "Settings" to "Sign out")) {
            click(hasContentDescription("More options"))
            open(hasText(item), hasText(shown), photos)
            back(photos)
        }
        click(hasContentDescription("More options"))
        open(hasText("Albums"), hasText("Camera"), photos)
        open(hasText("Camera"), hasContentDescription("IMG_forest.jpg"), hasContentDescription("Create album"))
        back(hasContentDescription("Create album"))
        back(photos)
        click(hasContentDescription("More options"))
        open(hasText("Settings"), hasText("Sign out"), photos)
        for (title in listOf("Private Vault", "Places")) {
            open(hasText(title), hasText(title), hasText("Save name"), scroll = true)
            back(hasText("Save name"))
        }
        back(photos)
        open(hasContentDescription("Search media"), hasText("Search by name or album"), photos)
    }

    @Test
    fun theThemeChosenInSettingsIsTheAppsTheme() {
        onboard("Ada")
        click(hasContentDescription("More options"))
        open(hasText("Settings"), hasText("Sign out"), tab("Photos"))
        click(hasText("AMOLED Pitch Black"), scroll = true)
        // CaltarexGalleryTheme gives the system bars the scheme's background: black for AMOLED.
        compose.waitUntil(20_000) { compose.activity.window.statusBarColor == android.graphics.Color.BLACK }
    }
}

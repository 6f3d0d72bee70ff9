package com.caltarex.gallery.tools

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.caltarex.gallery.AppTestBase
import com.caltarex.gallery.stubs.SampleMedia
import com.caltarex.gallery.ui.MainViewModel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** The tools of Settings on the MediaStore stand-in's media. */
class ToolScreensTest : AppTestBase() {
    private lateinit var root: File

    /** The samples, a copy of one (its duplicate) and a 5 MiB photo. */
    override fun writeMedia(root: File) {
        this.root = root
        SampleMedia.writeTo(root)
        File(root, "Camera/IMG_sunset.jpg").copyTo(File(root, "Camera/IMG_sunset_copy.jpg"))
        val forest = File(root, "Camera/IMG_forest.jpg")
        // Same size as the forest photo and taken 5 s after it: the two form a burst of similar photos.
        File(root, "Camera/IMG_big.jpg").run { writeBytes(forest.readBytes().copyOf(5 * 1024 * 1024)); setLastModified(forest.lastModified() + 5_000) }
    }

    private fun openTool(label: String) {
        onboard()
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText(label).performScrollTo().performClick()
    }

    private fun gone(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    private val viewModel get() = ViewModelProvider(compose.activity)[MainViewModel::class.java]

    private fun timelineNames() = viewModel.mediaTimeline.value.map { it.filename }

    @Test
    fun theStorageDashboardSumsTheMediaByKind() {
        openTool("Storage")
        waitFor(hasText("5.0 MB in 7 items"))
        for (figure in listOf("4 items · 5.0 MB", "1 items · 2.0 KB", "2 items · 273 B", "2 items · 241 B wasted")) {
            compose.onNodeWithText(figure).assertExists()
        }
    }

    @Test
    fun smartCleanupLinksToABurstWhoseChosenPhotoIsTrashedAndEmptiesTheTrash() {
        openTool("Smart Cleanup")
        waitFor(hasText("1 groups · 241 B"))
        compose.onNodeWithText("1 files · 5.0 MB").assertExists()
        compose.onNodeWithText("Empty trash").assertDoesNotExist()

        compose.onNodeWithText("1 groups · 5.0 MB").performClick()
        waitFor(hasText("2 similar photos", substring = true))
        compose.onNodeWithText("IMG_forest.jpg").assertExists()
        compose.onNodeWithText("IMG_sunset.jpg").assertDoesNotExist()
        compose.onNodeWithContentDescription("Select IMG_big.jpg").performClick()
        compose.onNodeWithText("Delete selected (1)").performClick()
        compose.onNodeWithText("Move to trash").performClick()
        waitFor(hasText("No similar photos"))

        compose.onNodeWithContentDescription("Back").performClick()
        waitFor(hasText("1 items · 5.0 MB"))
        compose.onNodeWithText("Empty trash").performClick()
        compose.onNodeWithText("Empty").performClick()
        gone("Empty trash")
        compose.waitUntil(20_000) { !File(root, "Camera/IMG_big.jpg").exists() }
        assertTrue(viewModel.trashItems.value.isEmpty())
    }

    @Test
    fun equalFilesFormOneDuplicateGroupAndADeletedCopyGoesToTrash() {
        openTool("Duplicates")
        waitFor(hasText("IMG_sunset_copy.jpg"))
        compose.onNodeWithText("2 copies", substring = true).assertExists()
        compose.onNodeWithText("IMG_sunset.jpg").assertExists()
        compose.onNodeWithText("IMG_forest.jpg").assertDoesNotExist()

        compose.onNodeWithContentDescription("Select IMG_sunset_copy.jpg").performClick()
        compose.onNodeWithText("Delete selected (1)").performClick()
        compose.onNodeWithText("Move to trash").performClick()
        gone("2 copies")

        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Trash").performScrollTo().performClick()
        waitFor(hasText("Empty trash"))
        assertTrue(File(root, "Camera/IMG_sunset_copy.jpg").exists())
    }

    @Test
    fun aFileOfFiveMebibytesIsListedAsLarge() {
        openTool("Large Files")
        waitFor(hasText("IMG_big.jpg"))
        compose.onNodeWithText("IMG_forest.jpg").assertDoesNotExist()
    }

    @Test
    fun aPersonCreatedByNameIsShownRenamedAndDeleted() {
        createGrace()

        compose.onNodeWithText("Grace").performClick()
        compose.onNodeWithContentDescription("Rename").performClick()
        compose.onNodeWithText("Name").performTextClearance()
        compose.onNodeWithText("Name").performTextInput("Grace H")
        compose.onNodeWithText("Rename").performClick()
        waitFor(hasText("Grace H"))

        compose.onNodeWithContentDescription("Delete person").performClick()
        compose.onNodeWithText("Delete").assertExists()
        // The deletion lands while the screen still slides out: it must leave once, not twice.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Delete").performClick()
        repeat(10) { Thread.sleep(100); ShadowLooper.idleMainLooper(); compose.mainClock.advanceTimeByFrame() }
        compose.mainClock.autoAdvance = true
        waitFor(hasContentDescription("Add person"))
        gone("Grace H")
        compose.onNodeWithContentDescription("Add person").assertExists()
    }

    @Test
    fun mediaAddedToAPersonIsMadeItsCoverAndRemoved() {
        createGrace()
        compose.onNodeWithText("Grace").performClick()
        waitFor(hasText("0 items"))

        compose.onNodeWithContentDescription("Add photos").performClick()
        waitFor(hasContentDescription("Select IMG_sunset.jpg"))
        compose.onNodeWithContentDescription("Select IMG_sunset.jpg").performClick()
        compose.onNodeWithContentDescription("Select IMG_forest.jpg").performScrollTo().performClick()
        compose.onNodeWithText("Add (2)").performClick()
        waitFor(hasText("2 items"))
        fun cover() = viewModel.peopleGroups.value.single { it.name == "Grace" }.coverItem?.filename
        assertEquals("IMG_sunset.jpg", cover())

        compose.onNodeWithContentDescription("IMG_forest.jpg").performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Set as cover").performClick()
        compose.waitUntil(20_000) { cover() == "IMG_forest.jpg" }

        compose.onNodeWithContentDescription("IMG_forest.jpg").performTouchInput { longClick() }
        compose.onNodeWithContentDescription("Remove from person").performClick()
        // Each date section of the grid also reads "1 items": wait for the photo to leave instead.
        compose.waitUntil(20_000) { compose.onAllNodes(hasContentDescription("IMG_forest.jpg")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Grace").assertExists()
        assertEquals("IMG_sunset.jpg", cover())
    }

    @Test
    fun aPlaceOpensItsItems() {
        openTool("Places")
        waitFor(hasText("Screenshots"))
        compose.onNodeWithText("Screenshots").performClick()
        waitFor(hasText("2 items"))
        compose.onNodeWithText("Places").assertDoesNotExist()
    }

    @Test
    fun aVaultedItemLeavesTheTimelineAndComesBackWhenRemoved() {
        vaultForestPhoto()
        compose.waitUntil(20_000) { "IMG_forest.jpg" !in timelineNames() }

        compose.onNodeWithContentDescription("Select IMG_forest.jpg").performClick()
        compose.onNodeWithText("Remove from vault (1)").performClick()
        waitFor(hasText("Vault is empty"))
        compose.waitUntil(20_000) { "IMG_forest.jpg" in timelineNames() }
    }

    @Test
    fun aVaultedItemTappedInTheVaultOpensInTheViewer() {
        vaultForestPhoto()
        compose.onNodeWithText("IMG_forest.jpg").performClick()
        compose.waitUntil(20_000) { compose.onAllNodes(hasContentDescription("Add to vault")).fetchSemanticsNodes().isEmpty() }
        waitFor(hasContentDescription("Details"))
        compose.onNodeWithText("IMG_forest.jpg").assertExists()
    }

    private fun vaultForestPhoto() {
        openTool("Private Vault")
        waitFor(hasText("Vault is empty"))
        compose.waitUntil(20_000) { "IMG_forest.jpg" in timelineNames() }
        compose.onNodeWithContentDescription("Add to vault").performClick()
        compose.onNodeWithContentDescription("Select IMG_forest.jpg").performClick()
        compose.onNodeWithText("Add (1)").performClick()
        waitFor(hasText("IMG_forest.jpg"))
    }

    private fun createGrace() {
        openTool("People")
        compose.onNodeWithContentDescription("Add person").performClick()
        compose.onNodeWithText("Name").performTextInput("Grace")
        compose.onNodeWithText("Create").performClick()
        waitFor(hasText("Grace"))
    }
}

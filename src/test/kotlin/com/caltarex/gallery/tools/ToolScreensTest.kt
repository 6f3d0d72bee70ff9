package com.caltarex.gallery.tools

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.caltarex.gallery.AppTestBase
import com.caltarex.gallery.stubs.SampleMedia
import com.caltarex.gallery.ui.MainViewModel
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test

/** The tools of Settings (jobs 16, 18, 19, 20, 21) on the MediaStore stand-in's media. */
class ToolScreensTest : AppTestBase() {
    private lateinit var root: File

    /** The samples, a copy of one (its duplicate) and a 5 MiB photo. */
    override fun writeMedia(root: File) {
        this.root = root
        SampleMedia.writeTo(root)
        File(root, "Camera/IMG_sunset.jpg").copyTo(File(root, "Camera/IMG_sunset_copy.jpg"))
        File(root, "Camera/IMG_big.jpg").writeBytes(File(root, "Camera/IMG_forest.jpg").readBytes().copyOf(5 * 1024 * 1024))
    }

    private fun openTool(label: String) {
        onboard()
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText(label).performScrollTo().performClick()
    }

    private fun gone(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    private fun timelineNames() =
        ViewModelProvider(compose.activity)[MainViewModel::class.java].mediaTimeline.value.map { it.filename }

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
        openTool("People")
        compose.onNodeWithContentDescription("Add person").performClick()
        compose.onNodeWithText("Name").performTextInput("Grace")
        compose.onNodeWithText("Create").performClick()
        waitFor(hasText("Grace"))

        compose.onNodeWithText("Grace").performClick()
        compose.onNodeWithContentDescription("Rename").performClick()
        compose.onNodeWithText("Name").performTextClearance()
        compose.onNodeWithText("Name").performTextInput("Grace H")
        compose.onNodeWithText("Rename").performClick()
        waitFor(hasText("Grace H"))

        compose.onNodeWithContentDescription("Delete person").performClick()
        compose.onNodeWithText("Delete").performClick()
        waitFor(hasContentDescription("Add person"))
        gone("Grace H")
        compose.onNodeWithContentDescription("Add person").assertExists()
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
        openTool("Private Vault")
        waitFor(hasText("Vault is empty"))
        compose.waitUntil(20_000) { "IMG_forest.jpg" in timelineNames() }

        compose.onNodeWithContentDescription("Add to vault").performClick()
        compose.onNodeWithContentDescription("Select IMG_forest.jpg").performClick()
        compose.onNodeWithText("Add (1)").performClick()
        waitFor(hasText("IMG_forest.jpg"))
        compose.waitUntil(20_000) { "IMG_forest.jpg" !in timelineNames() }

        compose.onNodeWithContentDescription("Select IMG_forest.jpg").performClick()
        compose.onNodeWithText("Remove from vault (1)").performClick()
        waitFor(hasText("Vault is empty"))
        compose.waitUntil(20_000) { "IMG_forest.jpg" in timelineNames() }
    }
}

package com.caltarex.gallery.screens

import androidx.compose.ui.test.*
import com.caltarex.gallery.AppTestBase
import org.junit.Test

class ZzScratchTest : AppTestBase() {
    @Test
    fun dialogOnly() {
        onboard()
        compose.onNodeWithText("Albums").performClick()
        waitFor(hasText("Camera"))
        compose.onNodeWithContentDescription("Create album").performClick()
        println("SCRATCH clicked")
        compose.mainClock.autoAdvance = false
        compose.mainClock.advanceTimeBy(2000)
        println("SCRATCH advanced")
        compose.onRoot().printToLog("SCRATCH")
        println("SCRATCH tree " + compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size)
        compose.mainClock.autoAdvance = true
        compose.waitForIdle()
        println("SCRATCH idle")
    }
}

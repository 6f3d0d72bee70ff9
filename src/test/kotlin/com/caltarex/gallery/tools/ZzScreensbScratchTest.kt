package com.caltarex.gallery.tools

import android.os.Looper
import android.os.Message
import androidx.compose.ui.test.*
import com.caltarex.gallery.AppTestBase
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ZzScreensbScratchTest : AppTestBase() {
    private fun dumpQueue(tag: String) {
        val q = Looper.getMainLooper().queue
        val f = q.javaClass.getDeclaredField("mMessages"); f.isAccessible = true
        var m = f.get(q) as Message?
        val next = Message::class.java.getDeclaredField("next"); next.isAccessible = true
        var n = 0
        while (m != null && n < 15) {
            println("SCRATCH $tag msg when=${m.`when`} what=${m.what} target=${m.target} cb=${m.callback}")
            m = next.get(m) as Message?; n++
        }
    }
    @Test
    fun dialogOnly() {
        onboard()
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("People").performScrollTo().performClick()
        waitFor(hasContentDescription("Add person"))
        compose.mainClock.autoAdvance = false
        compose.onNodeWithContentDescription("Add person").performClick()
        for (i in 1..6) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            dumpQueue("step$i")
        }
        for (i in 1..200) shadowOf(Looper.getMainLooper()).runOneTask()
        dumpQueue("after200")
    }
}

package com.caltarex.gallery

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.caltarex.gallery.stubs.AppHost
import com.caltarex.gallery.stubs.SampleMedia
import java.io.File
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Shared base of the tests that run the app through MainActivity: the host (backup server on
 * 127.0.0.1, the MediaStore stand-in over [writeMedia]'s files, media permissions granted) is set up
 * before the activity starts, on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppTestBase {
    /** The files the MediaStore stand-in serves (sub-folders are albums). */
    open fun writeMedia(root: File) = SampleMedia.writeTo(root)

    val host = AppHost(writeMedia = { writeMedia(it) })
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    fun waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 20_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Completes the first-run onboarding with [name] and waits for Photos. */
    fun onboard(name: String = "Ada") {
        waitFor(hasText("Get Started"))
        compose.onNodeWithText("Your name").performTextInput(name)
        compose.onNodeWithText("Get Started").performClick()
        waitFor(hasText("Hello, $name"))
    }
}

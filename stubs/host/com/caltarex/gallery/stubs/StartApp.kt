// The host's start of the app (not a test of it): Robolectric stands for the device. AppHost
// starts the backup server stand-in on 127.0.0.1, points the app at it, serves a folder of media
// through the MediaStore stand-in, grants the media permissions as a user would and puts the
// device online (a validated network, as WorkManager's network constraint asks); StartApp then
// launches MainActivity, completes onboarding when it shows and writes a PNG of the screen.
// Run:  mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dmedia.dir=<folder>]
package com.caltarex.gallery.stubs

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.caltarex.gallery.MainActivity
import com.caltarex.gallery.util.PermissionHelper
import java.io.File
import java.nio.file.Files
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The device around the app: backup server, MediaStore over [mediaDir] (or sample media), permissions, network. */
class AppHost(private val mediaDir: File? = null, private val writeMedia: (File) -> Unit = SampleMedia::writeTo) : ExternalResource() {
    lateinit var server: BackupServer
    lateinit var media: File
    lateinit var serverFolder: File
    private lateinit var work: File

    override fun before() {
        work = Files.createTempDirectory("caltarex-host").toFile()
        // BuildConfig reads the URL once per class loader: later servers take the port of the first.
        val port = System.getProperty("caltarex.backup.url")?.let { java.net.URI(it).port } ?: 0
        serverFolder = File(work, "server")
        server = BackupServer.start(port, serverFolder)
        System.setProperty("caltarex.backup.url", server.baseUrl())
        media = mediaDir ?: File(work, "media").also(writeMedia)
        MediaStoreStub.install(media)
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(*PermissionHelper.getRequiredPermissions())
        // Online, as a phone is: the active network is validated, and its listeners are told so.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        // A new process: the WorkManager of an earlier start in this JVM is gone, so the app's first
        // use initializes its own on this application.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    override fun after() {
        server.stop()
        work.deleteRecursively()
    }
}

/** Draws what [activity] shows into a PNG at [file] (call on the UI thread). */
fun writeScreenshot(activity: Activity, file: File) {
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    private val host = AppHost(System.getProperty("media.dir")?.takeIf { it.isNotBlank() }?.let(::File))
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun start() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Get Started") or hasText("Photos")).fetchSemanticsNodes().isNotEmpty() }
        if (compose.onAllNodes(hasText("Get Started")).fetchSemanticsNodes().isNotEmpty()) {
            compose.onNodeWithText("Your name").performTextInput(System.getProperty("user.name.app", "Alex"))
            compose.onNodeWithText("Get Started").performClick()
        }
        // Photos shows the stand-in's media: wait for one of its files in the grid.
        val names = host.media.walk().filter { it.isFile }.map { it.name }.toList()
        compose.waitUntil(10_000) {
            names.any { compose.onAllNodes(hasContentDescription(it)).fetchSemanticsNodes().isNotEmpty() }
        }
        compose.waitForIdle()
        val file = File("target/start.png").absoluteFile
        compose.runOnUiThread { writeScreenshot(compose.activity, file) }
        println("MainActivity started over ${host.media}; screen written to $file")
    }
}

package com.caltarex.gallery.backup

import android.os.Looper
import androidx.test.core.app.ActivityScenario
import com.caltarex.gallery.AppTestBase
import com.caltarex.gallery.MainActivity
import com.caltarex.gallery.data.repository.UserPreferencesRepository
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** As the app runs it: a backup command polled when the app starts again backs up the library. */
class AdminBackupAtStartTest : AppTestBase() {

    @Test
    fun aCommandPolledAtRelaunchUploadsTheLoadedMediaAndCompletesTheJob() {
        onboard("Ada")
        val prefs = UserPreferencesRepository(compose.activity)
        val deviceId = runBlocking { prefs.getDeviceId().first { it.isNotBlank() } }
        val jobId = host.server.queueBackupCommand(deviceId)

        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The main looper runs as on a phone: WorkManager starts the worker from it.
            compose.waitUntil(60_000) { shadowOf(Looper.getMainLooper()).idle(); host.server.jobStatus(jobId) == "COMPLETED" }
        }
        val job = JSONObject(URL(host.server.baseUrl() + "/admin/commands/$jobId").readText())
        val library = host.media.walk().filter { it.isFile }.associate { it.name to it.readBytes().toList() }
        // The server keeps each upload as <user>/<id>_<file name>.
        val stored = host.serverFolder.walk().onEnter { it.name != ".chunks" }.filter { it.isFile }
            .associate { it.name.substringAfter('_') to it.readBytes().toList() }
        assertEquals(library.size, job.getInt("completed_files"))
        assertEquals(library, stored)
    }
}

package com.caltarex.gallery.backup

import android.Manifest
import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.caltarex.gallery.BuildConfig
import com.caltarex.gallery.data.backup.api.ApiResult
import com.caltarex.gallery.data.backup.api.BackupApiClient
import com.caltarex.gallery.data.backup.auth.DevelopmentAuthProvider
import com.caltarex.gallery.data.backup.db.BackupDatabase
import com.caltarex.gallery.data.backup.diagnostic.PerformanceDiagnosticManager
import com.caltarex.gallery.data.backup.model.BackupStatus
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.repository.CaltarexBackupRepository
import com.caltarex.gallery.data.repository.DeviceMediaRepository
import com.caltarex.gallery.data.repository.UserPreferencesRepository
import com.caltarex.gallery.stubs.BackupServer
import com.caltarex.gallery.stubs.MediaStoreStub
import com.caltarex.gallery.stubs.SampleMedia
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.security.MessageDigest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    @get:Rule val tmp = TemporaryFolder()
    private val context: Application = ApplicationProvider.getApplicationContext()
    private lateinit var serverFolder: File
    private lateinit var server: BackupServer
    private lateinit var prefs: UserPreferencesRepository
    private lateinit var dao: BackupDatabase
    private lateinit var media: DeviceMediaRepository
    private lateinit var repo: CaltarexBackupRepository

    @Before
    fun setUp() {
        startServer()
        // BuildConfig reads the URL once per class loader, so every server takes the first port.
        assertEquals(server.baseUrl(), BuildConfig.BACKUP_BASE_URL)
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val root = tmp.newFolder("media")
        SampleMedia.writeTo(root)
        MediaStoreStub.install(root)
        prefs = UserPreferencesRepository(context)
        dao = BackupDatabase(context)
        media = DeviceMediaRepository(context, prefs)
        repo = CaltarexBackupRepository(context, dao, prefs, media)
        runBlocking { prefs.setUserName("Ada") }
    }

    @After
    fun tearDown() = server.stop()

    private fun startServer() {
        val url = System.getProperty("caltarex.backup.url")
        serverFolder = tmp.newFolder()
        server = BackupServer.start(url?.let { URI(it).port } ?: 0, serverFolder)
        System.setProperty("caltarex.backup.url", server.baseUrl())
    }

    private fun client() = BackupApiClient(DevelopmentAuthProvider(prefs), server.baseUrl())

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    @Test
    fun registrationStoresTokenKeepsItOnOtherErrorsAndRegistersAgainAfter401() = runBlocking {
        assertTrue(repo.ensureRegistered())
        val token = prefs.getDeviceToken().first()
        assertTrue(token.isNotBlank() && prefs.getBackupUserId().first().isNotBlank())
        assertTrue(client().checkPendingBackupCommands() is ApiResult.Success)

        assertTrue(repo.ensureRegistered())
        assertEquals(token, prefs.getDeviceToken().first())

        // Server unreachable: the stored registration stays.
        server.stop()
        assertTrue(repo.ensureRegistered())
        assertEquals(token, prefs.getDeviceToken().first())

        // A new server knows no token: the 401 forces a fresh registration.
        startServer()
        assertTrue(repo.ensureRegistered())
        assertNotEquals(token, prefs.getDeviceToken().first())
        assertTrue(client().checkPendingBackupCommands() is ApiResult.Success)
    }

    @Test
    fun pauseClearCompletedAndResetAllChangeTheRows() = runBlocking {
        media.getMediaItems().first { it.isNotEmpty() }
        repo.scanAndQueueMedia()
        val rows = dao.getAllItems()
        dao.updateUploadId(rows[0].id, "u1", 1)
        dao.markCompleted(rows[1].id, "remote", "sha")

        repo.pauseBackup()
        assertEquals(BackupStatus.QUEUED, dao.getItemById(rows[0].id)!!.status)
        repo.clearCompleted()
        assertNull(dao.getItemById(rows[1].id))
        assertEquals(rows.size - 1, dao.getAllItems().size)
        repo.resetAll()
        assertTrue(dao.getAllItems().isEmpty())
    }

    @Test
    fun clientHealthDirectUploadStatusListAndDownload() = runBlocking {
        assertTrue(repo.ensureRegistered())
        val api = client()
        assertTrue(api.checkHealth())
        val bytes = "hello backup".toByteArray()
        val direct = api.uploadDirect("note.txt", "text/plain", bytes, bytes.size) as ApiResult.Success
        assertEquals(sha256(bytes), direct.data.sha256)

        val start = api.startUpload("a.bin", 3, "application/octet-stream") as ApiResult.Success
        assertTrue(api.uploadChunk(start.data.uploadId, 0, 1, byteArrayOf(1, 2, 3), 3) is ApiResult.Success)
        val status = api.getUploadStatus(start.data.uploadId) as ApiResult.Success
        assertEquals(listOf(0), status.data.uploadedChunks)
        assertEquals(3L, status.data.receivedBytes)

        val item = (api.getCloudMediaList() as ApiResult.Success).data.items.single()
        assertEquals("note.txt", item.filename)
        val out = ByteArrayOutputStream()
        assertTrue(api.downloadMediaFileStream(item.id) { buf, n -> out.write(buf, 0, n) } is ApiResult.Success)
        assertTrue(bytes.contentEquals(out.toByteArray()))
    }

    @Test
    fun aClientErrorIsFinalAndANetworkErrorIsRetryable() = runBlocking {
        assertTrue(repo.ensureRegistered())
        val unknown = client().getUploadStatus("no-such-upload") as ApiResult.Error
        assertEquals(404, unknown.code)
        assertFalse(unknown.retryable)

        server.stop()
        val offline = client().getUploadStatus("no-such-upload") as ApiResult.Error
        assertTrue(offline.retryable)
        startServer()
    }

    @Test
    fun diagnosticFailsWithoutRegistrationAndReportsMbpsWithIt() = runBlocking {
        val refused = PerformanceDiagnosticManager.runDiagnosticTest(client(), 1)
        assertFalse(refused.isSuccess)
        assertEquals(0.0, refused.calculatedMbps, 0.0)

        assertTrue(repo.ensureRegistered())
        val result = PerformanceDiagnosticManager.runDiagnosticTest(client(), 1)
        assertTrue(result.isSuccess)
        assertTrue(result.calculatedMbps > 0)
    }
}

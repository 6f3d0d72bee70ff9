/*
 * Runs one backup cycle under WorkManager. doWork requeues failed rows, asks the server whether a
 * backup job is pending for this device, then hands every pending row to runBackupJobs together
 * with shared counters and a semaphore. processSingleBackupItem uploads a row in chunks over a
 * resumable session, hashing the whole file as it reads and recording progress in the database
 * after each chunk. The counters feed the job's RUNNING reports during the run and its final
 * report afterwards. A transient error flagged in the cycle makes WorkManager schedule the worker
 * again.
 */
package com.caltarex.gallery.data.backup.work

import android.content.Context
import android.net.Uri
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.caltarex.gallery.BuildConfig
import com.caltarex.gallery.data.backup.api.ApiResult
import com.caltarex.gallery.data.backup.api.BackupApiClient
import com.caltarex.gallery.data.backup.auth.DevelopmentAuthProvider
import com.caltarex.gallery.data.backup.db.BackupDao
import com.caltarex.gallery.data.backup.db.BackupDatabase
import com.caltarex.gallery.data.backup.diagnostic.PerformanceDiagnosticManager
import com.caltarex.gallery.data.backup.model.BackupItem
import com.caltarex.gallery.data.backup.model.BackupStatus
import com.caltarex.gallery.data.repository.UserPreferencesRepository
import java.io.FileNotFoundException
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Semaphore
import org.json.JSONArray

/**
 * Uploads the pending rows of BackupDatabase to the backup server (runBackupJobs, one
 * processSingleBackupItem per row). A backup job the server holds for this device is taken up and
 * its progress and end state are reported to the server.
 */
class BackupWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Builds its own database, preferences and API client on each run; the preferences still share
     * the process-wide DataStore through the Context constructor.
     */
    override suspend fun doWork(): Result {
        val dao = BackupDatabase(applicationContext)
        val preferences = UserPreferencesRepository(applicationContext)
        val apiClient = BackupApiClient(DevelopmentAuthProvider(preferences), BuildConfig.BACKUP_BASE_URL)

        // Failed rows with retries left (the limit runBackupItemJob counts as transient) rejoin
        // the queue.
        dao.getFailedItems().filter { it.retryCount < 3 }.forEach { dao.updateStatus(it.id, BackupStatus.QUEUED) }

        // Holds the server's job id, or null when no job is pending, the reply has no job or the
        // check failed; every job report below is skipped while it stays null.
        val activeJobId = Ref.ObjectRef<String?>()
        val command = apiClient.checkPendingBackupCommands()
        if (command is ApiResult.Success && command.data.pendingBackup) {
            activeJobId.element = command.data.job?.jobId
        }

        // Int.MAX_VALUE takes every pending row in one pass, so the file and byte totals cover the
        // whole queue.
        val pendingItems = dao.getPendingItems(Int.MAX_VALUE)
        // Atomics, because the items share these counters while runBackupJobs may run up to
        // MAX_PARALLEL_UPLOADS uploads under the semaphore.
        val completedCount = AtomicInteger()
        val failedCount = AtomicInteger()
        // The totalBytes figure of every job report; for example, rows of 2 MB and 3 MB give 5 MB.
        val totalPendingBytes = pendingItems.sumOf { it.size }
        val accumulatedUploadedBytes = AtomicLong()
        val anyItemProcessed = AtomicBoolean(false)
        val hasTransientErrorsInCycle = AtomicBoolean(false)

        runBackupJobs(
            pendingItems = pendingItems,
            semaphore = Semaphore(MAX_PARALLEL_UPLOADS),
            dao = dao,
            activeJobId = activeJobId,
            apiClient = apiClient,
            completedCount = completedCount,
            failedCount = failedCount,
            totalPendingCount = pendingItems.size,
            totalPendingBytes = totalPendingBytes,
            accumulatedUploadedBytes = accumulatedUploadedBytes,
            anyItemProcessed = anyItemProcessed,
            hasTransientErrorsInCycle = hasTransientErrorsInCycle
        )

        // A stop outranks failures and any failure outranks success. For example, 2 failed rows
        // out of 10 without a stop send FAILED with "2 of 10 files failed", while a clean run
        // sends COMPLETED with no message.
        activeJobId.element?.let { jobId ->
            val status = when {
                isStopped -> "CANCELLED"
                failedCount.get() > 0 -> "FAILED"
                else -> "COMPLETED"
            }
            apiClient.updateBackupJobStatus(
                jobId, status,
                completedFiles = completedCount.get(),
                failedFiles = failedCount.get(),
                totalFiles = pendingItems.size,
                totalBytes = totalPendingBytes,
                uploadedBytes = accumulatedUploadedBytes.get(),
                errorMessage = if (failedCount.get() > 0) "${failedCount.get()} of ${pendingItems.size} files failed" else null
            )
        }
        // Stamped only when at least one row was handled, so an empty queue keeps the previous
        // time.
        if (anyItemProcessed.get()) {
            preferences.setLastBackupTime(System.currentTimeMillis())
        }
        // retry asks WorkManager to run the worker again later under its backoff policy; failed
        // rows with retries left are requeued at the start of that run.
        return if (hasTransientErrorsInCycle.get()) Result.retry() else Result.success()
    }

    /**
     * Uploads one row: resumes its upload session while the server still holds it open, else
     * starts one; sends the chunks the server lacks and finishes with the file's sha256. Progress
     * and the end state are written to the row (a failure through markFailed). Returns whether the
     * server stored the file.
     */
    internal suspend fun processSingleBackupItem(
        item: BackupItem,
        database: BackupDao,
        apiClient: BackupApiClient,
        activeJobId: String?,
        completedCount: AtomicInteger,
        failedCount: AtomicInteger,
        totalPendingCount: Int,
        totalPendingBytes: Long,
        accumulatedUploadedBytes: AtomicLong
    ): Boolean {
        // Any exception, including a missing file, ends in markFailed below; only cancellation
        // passes through.
        try {
            // These are defaults until the server answers: one chunk of
            // BackupApiClient.CHUNK_SIZE_BYTES. A resumed session keeps that chunk size, while a
            // new session takes the server's.
            var uploadId: String? = null
            var totalChunks = 1
            var chunkSize = BackupApiClient.CHUNK_SIZE_BYTES
            // The indexes of chunks the server already holds; as a set, an index reported twice
            // counts once.
            val uploadedChunks = sortedSetOf<Int>()
            item.uploadId?.let { previous ->
                val status = apiClient.getUploadStatus(previous)
                // Any other status, or an error, drops the old session and leads to a fresh start
                // with its own chunk list.
                if (status is ApiResult.Success && status.data.status == "UPLOADING") {
                    uploadId = previous
                    totalChunks = status.data.totalChunks
                    uploadedChunks += status.data.uploadedChunks
                }
            }
            if (uploadId == null) {
                // A refused start marks the row failed with the server's message and never opens
                // the file.
                when (val start = apiClient.startUpload(item.filename, item.size, item.mimeType)) {
                    is ApiResult.Error -> {
                        database.markFailed(item.id, start.message)
                        return false
                    }
                    is ApiResult.Success -> {
                        uploadId = start.data.uploadId
                        totalChunks = start.data.totalChunks
                        chunkSize = start.data.chunkSize
                        uploadedChunks += start.data.uploadedChunks
                    }
                }
            }
            // Non-null here: either the resume branch or startUpload's success set it, and the
            // error branch returned.
            val session = uploadId!!
            // Stored before any chunk is sent, so a later run can find the session again through
            // item.uploadId.
            database.updateUploadId(item.id, session, totalChunks)

            val digest = MessageDigest.getInstance("SHA-256")
            // One chunk in size, capped at the file's size and at least one byte. For example, a
            // 300 KB file with a larger chunk size gets a 300 KB buffer.
            val buffer = ByteArray(minOf(chunkSize, item.size.coerceAtLeast(1L)).toInt())
            val startedAt = System.currentTimeMillis()
            var uploadedBytes = 0L
            // A null stream becomes a FileNotFoundException, which the catch below turns into
            // markFailed.
            val input = applicationContext.contentResolver.openInputStream(Uri.parse(item.mediaUri))
                ?: throw FileNotFoundException(item.mediaUri)
            input.use {
                // Every chunk is read, even ones the server already holds, because the digest
                // needs the whole file and the stream must reach the next chunk's offset.
                for (index in 0 until totalChunks) {
                    // A stop leaves the row as it is, with its session and saved progress, instead
                    // of marking it failed.
                    if (isStopped) return false
                    val length = readChunk(input, buffer)
                    digest.update(buffer, 0, length)
                    val chunkStartedAt = System.currentTimeMillis()
                    // Only missing chunks are sent. For example, with chunks 0 and 1 on the
                    // server, a resume reads both and uploads from chunk 2 on.
                    if (index !in uploadedChunks) {
                        val result = apiClient.uploadChunk(session, index, totalChunks, buffer, length)
                        if (result is ApiResult.Error) {
                            database.markFailed(item.id, result.message)
                            return false
                        }
                        uploadedChunks += index
                    }
                    // Counts skipped chunks too, so the progress reflects the whole file read so
                    // far.
                    uploadedBytes += length
                    // Progress holds the byte count and the chunk indexes as a JSON array, such as
                    // [0,1,2].
                    database.updateProgress(item.id, uploadedBytes, JSONArray(uploadedChunks.toList()).toString())
                    // With a server job, each chunk sends a RUNNING report. Its uploadedBytes adds
                    // this item's bytes to the total of earlier items, and currentChunk is
                    // 1-based, so chunk 0 reports 1.
                    if (activeJobId != null) {
                        val now = System.currentTimeMillis()
                        apiClient.updateBackupJobStatus(
                            activeJobId, "RUNNING",
                            completedFiles = completedCount.get(),
                            failedFiles = failedCount.get(),
                            totalFiles = totalPendingCount,
                            totalBytes = totalPendingBytes,
                            uploadedBytes = accumulatedUploadedBytes.get() + uploadedBytes,
                            currentChunk = index + 1,
                            totalChunks = totalChunks,
                            currentMbps = PerformanceDiagnosticManager.calculateMbps(length.toLong(), now - chunkStartedAt),
                            avgMbps = PerformanceDiagnosticManager.calculateMbps(uploadedBytes, now - startedAt),
                            retryCount = item.retryCount,
                            currentFile = item.filename
                        )
                    }
                }
            }

            // Lowercase hex with two digits per byte, so the 32 digest bytes give 64 characters.
            val sha256 = digest.digest().joinToString("") { "%02x".format(it) }
            database.updateSha256(item.id, sha256)
            // The local hash goes with the finish call; on success the server's hash is stored, or
            // the local one when the server's is blank.
            return when (val finish = apiClient.finishUpload(session, sha256)) {
                is ApiResult.Success -> {
                    database.markCompleted(item.id, finish.data.remotePath, finish.data.sha256.ifBlank { sha256 })
                    true
                }
                is ApiResult.Error -> {
                    database.markFailed(item.id, finish.message)
                    false
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The message falls back to toString() for exceptions that carry none.
            database.markFailed(item.id, e.message ?: e.toString())
            return false
        }
    }

    /** Fills [buffer] from [input] as far as the stream goes; returns the byte count read. */
    private fun readChunk(input: InputStream, buffer: ByteArray): Int {
        // Loops because InputStream.read may return fewer bytes than asked, so the result is short
        // only at end of stream. For example, a 2500-byte file read into a 1000-byte buffer yields
        // 1000, 1000 and 500, and any further call returns 0.
        var length = 0
        while (length < buffer.size) {
            val read = input.read(buffer, length, buffer.size - length)
            if (read < 0) break
            length += read
        }
        return length
    }

    private companion object {
        /**
         * The permit count of the semaphore that doWork passes to runBackupJobs.
         */
        const val MAX_PARALLEL_UPLOADS = 3
    }
}

package com.caltarex.gallery.data.backup.work

import com.caltarex.gallery.data.backup.api.BackupApiClient
import com.caltarex.gallery.data.backup.db.BackupDatabase
import com.caltarex.gallery.data.backup.model.BackupItem
import com.caltarex.gallery.data.backup.model.BackupStatus

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Backs up a single item while holding a permit of [semaphore],
 * reporting progress to the active backup job first and updating the
 * shared counters afterwards. Returns whether the item succeeded.
 */
internal suspend fun BackupWorker.runBackupItemJob(
    semaphore: Semaphore,
    dao: BackupDatabase,
    item: BackupItem,
    activeJobId: Ref.ObjectRef<String?>,
    apiClient: BackupApiClient,
    completedCount: AtomicInteger,
    failedCount: AtomicInteger,
    totalPendingCount: Int,
    totalPendingBytes: Long,
    accumulatedUploadedBytes: AtomicLong,
    anyItemProcessed: AtomicBoolean,
    hasTransientErrorsInCycle: AtomicBoolean
): Boolean = semaphore.withPermit {
    // Checked only after a permit is acquired, because a job may wait on the semaphore long after
    // the worker stops. Such items are set back to QUEUED without being processed.
    if (isStopped) {
        // Worker was stopped: put the item back into the queue.
        dao.updateStatus(item.id, BackupStatus.QUEUED)
        return@withPermit false
    }

    val jobId = activeJobId.element
    if (jobId != null) {
        // The counters are read before this item finishes, so completed plus failed never includes
        // the file named in currentFile.
        apiClient.updateBackupJobStatus(
            jobId, "RUNNING",
            completedFiles = completedCount.get(),
            failedFiles = failedCount.get(),
            totalFiles = totalPendingCount,
            totalBytes = totalPendingBytes,
            uploadedBytes = accumulatedUploadedBytes.get(),
            currentFile = item.filename
        )
    }

    val success = processSingleBackupItem(
        item = item,
        database = dao,
        apiClient = apiClient,
        activeJobId = activeJobId.element,
        completedCount = completedCount,
        failedCount = failedCount,
        totalPendingCount = totalPendingCount,
        totalPendingBytes = totalPendingBytes,
        accumulatedUploadedBytes = accumulatedUploadedBytes
    )

    // Counters change only after processing ends. Uploaded bytes grow by the item's full size, so
    // items of 2 MB and 3 MB add 5 MB.
    if (success) {
        anyItemProcessed.set(true)
        completedCount.incrementAndGet()
        accumulatedUploadedBytes.addAndGet(item.size)
        return@withPermit true
    } else {
        failedCount.incrementAndGet()
        // A failed row that still has retries left counts as a transient error.
        val refreshed = dao.getItemById(item.id)
        if (refreshed != null && refreshed.status == BackupStatus.FAILED &&
            refreshed.retryCount < 3) {
            hasTransientErrorsInCycle.set(true)
        }
        // If the worker stopped during processing, the row goes back to QUEUED whatever status
        // processing wrote.
        if (isStopped) {
            dao.updateStatus(
                item.id,
                BackupStatus.QUEUED
            )
        }
        return@withPermit false
    }
}

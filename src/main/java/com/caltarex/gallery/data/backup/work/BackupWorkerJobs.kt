/*
 * Backs up a list of pending items in parallel IO coroutines and returns one success flag per
 * item. Every coroutine shares the same semaphore, job-id reference and atomic counters, so
 * progress totals are shared while the semaphore caps concurrent uploads.
 */
package com.caltarex.gallery.data.backup.work

import com.caltarex.gallery.data.backup.api.BackupApiClient
import com.caltarex.gallery.data.backup.db.BackupDatabase
import com.caltarex.gallery.data.backup.model.BackupItem

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore

/**
 * Starts one IO coroutine per pending item (each bounded by [semaphore])
 * and waits for all of them, returning the per-item success flags.
 */
internal suspend fun BackupWorker.runBackupJobs(
    pendingItems: List<BackupItem>,
    semaphore: Semaphore,
    dao: BackupDatabase,
    activeJobId: Ref.ObjectRef<String?>,
    apiClient: BackupApiClient,
    completedCount: AtomicInteger,
    failedCount: AtomicInteger,
    totalPendingCount: Int,
    totalPendingBytes: Long,
    accumulatedUploadedBytes: AtomicLong,
    anyItemProcessed: AtomicBoolean,
    hasTransientErrorsInCycle: AtomicBoolean
): List<Boolean> = coroutineScope {
    // Every coroutine starts at once; the permit taken inside runBackupItemJob limits how many
    // actually work concurrently.
    val deferreds = pendingItems.map { item ->
        async(Dispatchers.IO) {
            // The shared atomics let each item's increments appear in later status reports from
            // the other items.
            runBackupItemJob(
                semaphore = semaphore,
                dao = dao,
                item = item,
                activeJobId = activeJobId,
                apiClient = apiClient,
                completedCount = completedCount,
                failedCount = failedCount,
                totalPendingCount = totalPendingCount,
                totalPendingBytes = totalPendingBytes,
                accumulatedUploadedBytes = accumulatedUploadedBytes,
                anyItemProcessed = anyItemProcessed,
                hasTransientErrorsInCycle = hasTransientErrorsInCycle
            )
        }
    }
    // Results follow pendingItems order, and an empty list yields an empty result. Inside
    // coroutineScope, one item's exception cancels the rest and reaches the caller.
    deferreds.awaitAll()
}

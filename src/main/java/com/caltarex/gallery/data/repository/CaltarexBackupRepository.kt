package com.caltarex.gallery.data.repository

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.caltarex.gallery.BuildConfig
import com.caltarex.gallery.data.backup.api.ApiResult
import com.caltarex.gallery.data.backup.api.BackupApiClient
import com.caltarex.gallery.data.backup.auth.DevelopmentAuthProvider
import com.caltarex.gallery.data.backup.auth.DeviceRegistrationManager
import com.caltarex.gallery.data.backup.db.BackupDao
import com.caltarex.gallery.data.backup.model.BackupItem
import com.caltarex.gallery.data.backup.model.BackupStats
import com.caltarex.gallery.data.backup.model.BackupStatus
import com.caltarex.gallery.data.backup.work.BackupWorker
import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class CaltarexBackupRepository(
    private val context: Context?,
    private val dao: BackupDao,
    private val preferences: UserPreferencesRepository,
    private val mediaRepository: MediaRepository
) : BackupRepository {
    /**
     * With a null context there is no WorkManager, so scheduling and cancelling do nothing and
     * isBackingUp always emits false.
     */
    private val workManager = context?.let { WorkManager.getInstance(it) }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override val backupStats: Flow<BackupStats> = dao.getStatsFlow()
    
    override val recentBackupItems: Flow<List<BackupItem>> = dao.getRecentItemsFlow(100)

    /**
     * Only RUNNING counts, so work that is enqueued and waiting for a network reports false. The
     * work name must match the one used in pauseBackup and scheduleBackupWork.
     */
    override val isBackingUp: Flow<Boolean> = workManager?.getWorkInfosForUniqueWorkFlow("caltarex_gallery_backup_work")?.map { workInfos ->
        workInfos.any { it.state == WorkInfo.State.RUNNING }
    } ?: flowOf(false)

    /**
     * On startup, rows left UPLOADING by an earlier process are returned to the queue.
     */
    init {
        context?.let {
            scope.launch {
                dao.resetUploadingToQueued()
                // A backup job that the server holds for this device is run at start; the worker
                // reports its status.
                val authProvider = DevelopmentAuthProvider(preferences)
                if (!authProvider.isRegistered()) return@launch
                val command = BackupApiClient(authProvider, BuildConfig.BACKUP_BASE_URL).checkPendingBackupCommands()
                if (command is ApiResult.Success && command.data.pendingBackup) executeAdminBackup()
            }
        }
    }

    override suspend fun ensureRegistered(): Boolean = withContext(Dispatchers.IO) {
        val userName = preferences.userName.first()
        val tokenProvider = DevelopmentAuthProvider(preferences)
        val apiClient = BackupApiClient(tokenProvider, BuildConfig.BACKUP_BASE_URL)
        // A blank user name falls back to "Gallery User" as the device name.
        val deviceName = userName.ifBlank { "Gallery User" }
        val result = DeviceRegistrationManager.ensureRegistered(tokenProvider, apiClient, deviceName)
        result is ApiResult.Success
    }

    override suspend fun executeAdminBackup() {
        // The registration result is ignored, so the queue is rebuilt and work is scheduled even
        // if registration failed.
        ensureRegistered()
        // When nothing is pending, completed rows go back to QUEUED, so an admin backup with an
        // empty queue uploads the whole library again.
        val pendingCount = dao.getPendingItems(1).size
        if (pendingCount == 0) {
            dao.resetCompletedToQueued()
        }
        
        // These resets run before the scan, so the scan sees every earlier PAUSED, FAILED or
        // UPLOADING row as QUEUED and re-queues it only if its size or URI changed.
        dao.resetUploadingToQueued()
        dao.resetPausedToQueued()
        dao.retryAllFailed()
        
        scanAndQueueMedia()
        scheduleBackupWork(ExistingWorkPolicy.REPLACE)
    }

    override suspend fun pauseBackup() {
        // Work is cancelled before UPLOADING rows are reset, so a worker that is still running
        // cannot mark rows as uploading again after the reset.
        workManager?.cancelUniqueWork("caltarex_gallery_backup_work")
        dao.resetUploadingToQueued()
    }

    override suspend fun clearCompleted() {
        dao.clearCompleted()
    }

    override suspend fun resetAll() {
        // Work is stopped first so no worker writes into rows while they are being cleared.
        pauseBackup()
        dao.clearAll()
    }

    override suspend fun scanAndQueueMedia() {
        withContext(Dispatchers.IO) {
            val isPhotosEnabled = preferences.backupPhotos.first()
            val isVideosEnabled = preferences.backupVideos.first()
            val vaultIds = preferences.vaultMediaIds.first()

            val allMedia = mediaRepository.getMediaItems(MediaFilterType.ALL).first()
            // Rows are keyed by mediaStoreId. If two rows share one, only the last is kept.
            val existingItems = dao.getAllItems().associateBy { it.mediaStoreId }

            val newItemsToQueue = mutableListOf<BackupItem>()

            for (media in allMedia) {
                if (media.isDeleted || vaultIds.contains(media.id)) continue

                // Only the part after the first '_' is parsed. With no '_', the whole id is
                // parsed. Ids that don't yield a Long are skipped and never queued.
                val storeId = media.id.substringAfter('_').toLongOrNull() ?: continue
                
                // First check if the media type is allowed by user settings
                val isVideo = media.type == MediaType.VIDEO
                // Any type other than VIDEO is treated as a photo and follows the photo setting.
                val isPhoto = !isVideo
                
                val isAllowedType = (isVideo && isVideosEnabled) || (isPhoto && isPhotosEnabled)
                if (!isAllowedType) {
                    continue
                }

                val existingItem = existingItems[storeId]

                val mimeType = determineMimeType(media)

                // Rows whose metadata changed are written at once inside the loop. New and
                // re-queued rows are batched and inserted together at the end.
                if (existingItem == null) {
                    // Not queued yet, queue it!
                    newItemsToQueue.add(
                        BackupItem(
                            id = media.id,
                            mediaUri = media.uri,
                            mediaStoreId = storeId,
                            filename = media.filename,
                            size = media.fileSize,
                            modifiedTime = media.dateTaken,
                            mimeType = mimeType,
                            status = BackupStatus.QUEUED,
                            totalBytes = media.fileSize,
                            uploadedChunks = "[]"
                        )
                    )
                } else {
                    // Check if it was already fully backed up
                    if (existingItem.status == BackupStatus.COMPLETED) {
                        // Verify if size or modification has changed (meaning file was altered or replaced)
                        if (existingItem.size != media.fileSize) {
                            // File was edited/replaced so queue again
                            newItemsToQueue.add(
                                existingItem.copy(
                                    mediaUri = media.uri,
                                    size = media.fileSize,
                                    modifiedTime = media.dateTaken,
                                    mimeType = mimeType,
                                    status = BackupStatus.QUEUED,
                                    remotePath = null,
                                    lastError = null,
                                    uploadedBytes = 0L,
                                    totalBytes = media.fileSize,
                                    uploadedChunks = "[]",
                                    uploadId = null,
                                    updatedAt = System.currentTimeMillis()
                                )
                            )
                        } else if (existingItem.modifiedTime != media.dateTaken || existingItem.mediaUri != media.uri) {
                            // Only metadata changed, update it in database without re-queueing
                            dao.insertOrUpdate(
                                existingItem.copy(
                                    mediaUri = media.uri,
                                    modifiedTime = media.dateTaken,
                                    mimeType = mimeType,
                                    updatedAt = System.currentTimeMillis()
                                )
                            )
                        }
                    } else if (existingItem.status == BackupStatus.PAUSED || existingItem.status == BackupStatus.FAILED) {
                        // Was interrupted or failed, re-queue
                        newItemsToQueue.add(
                            existingItem.copy(
                                mediaUri = media.uri,
                                size = media.fileSize,
                                modifiedTime = media.dateTaken,
                                mimeType = mimeType,
                                status = BackupStatus.QUEUED,
                                totalBytes = media.fileSize,
                                uploadId = null,
                                updatedAt = System.currentTimeMillis()
                            )
                        )
                    } else if (existingItem.size != media.fileSize || existingItem.mediaUri != media.uri) {
                        // Size or URI changed since it was queued. Re-queue.
                        newItemsToQueue.add(
                            existingItem.copy(
                                mediaUri = media.uri,
                                size = media.fileSize,
                                modifiedTime = media.dateTaken,
                                mimeType = mimeType,
                                status = BackupStatus.QUEUED,
                                totalBytes = media.fileSize,
                                uploadId = null,
                                updatedAt = System.currentTimeMillis()
                            )
                        )
                    }
                }
            }

            // Clean up items from database that no longer exist in MediaStore!
            val currentDeviceMediaMap = allMedia.filter { !it.isDeleted && !vaultIds.contains(it.id) }.mapNotNull { item ->
                val storeId = item.id.substringAfter('_').toLongOrNull()
                if (storeId != null) storeId to item else null
            }.associate { it }

            // Vaulted, deleted and unparseable media are all missing from this map, so their
            // unfinished rows are deleted. Completed rows are always kept.
            existingItems.forEach { (storeId, item) ->
                if (!currentDeviceMediaMap.containsKey(storeId)) {
                    // Item removed from device (deleted externally). Delete from backup DB if not completed.
                    if (item.status != BackupStatus.COMPLETED) {
                        dao.deleteByMediaStoreId(storeId)
                    }
                }
            }

            if (newItemsToQueue.isNotEmpty()) {
                // A logging failure is swallowed so it never blocks the insert.
                try {
                    android.util.Log.d("GalleryBackup", "scanAndQueueMedia: Queuing ${newItemsToQueue.size} items for backup")
                } catch (e: Exception) {
                }
                dao.insertAll(newItemsToQueue)
            }
        }
    }

    private fun determineMimeType(media: MediaItem): String {
        // With no '.', the extension is empty and the media type picks the fallback, e.g.
        // "IMG.HEIC" gives "heic", giving "image/heic", while "clip" as a video gives "video/mp4".
        val extension = media.filename.substringAfterLast('.', "").lowercase()
        return when (extension) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "webp" -> "image/webp"
            "heic", "heif" -> "image/heic"
            "gif" -> "image/gif"
            "mp4" -> "video/mp4"
            "mov" -> "video/quicktime"
            "mkv" -> "video/x-matroska"
            "webm" -> "video/webm"
            "3gp" -> "video/3gpp"
            else -> if (media.type == MediaType.VIDEO) "video/mp4" else "image/jpeg"
        }
    }

    /**
     * KEEP leaves already pending work in place. REPLACE, as used by executeAdminBackup, restarts
     * it.
     */
    internal suspend fun scheduleBackupWork(policy: ExistingWorkPolicy = ExistingWorkPolicy.KEEP) {
        val wm = workManager ?: return
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val workRequest = OneTimeWorkRequest.Builder(BackupWorker::class.java)
            .setConstraints(constraints)
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .build()

        wm.enqueueUniqueWork(
            "caltarex_gallery_backup_work",
            policy,
            workRequest
        )
    }
}

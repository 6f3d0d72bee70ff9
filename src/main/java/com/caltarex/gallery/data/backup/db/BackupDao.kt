/*
 * Room data-access interface over the backup_items table, which keeps one row per media item as it
 * moves through the upload lifecycle. Rows enter through insertAll or insertOrUpdate and are
 * picked up oldest-first by getPendingItems. They move to UPLOADING through updateUploadId and
 * updateProgress, and end in markCompleted or are put back in the queue by markFailed. Bulk reset
 * queries move whole status groups back to QUEUED. The Flow queries emit again whenever the table
 * changes, so observers see live lists and counts.
 */
package com.caltarex.gallery.data.backup.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caltarex.gallery.data.backup.model.BackupItem
import com.caltarex.gallery.data.backup.model.BackupStats
import com.caltarex.gallery.data.backup.model.BackupStatus
import kotlinx.coroutines.flow.Flow

@Dao
interface BackupDao {

    /**
     * Newest rows come first, and the Flow sends a fresh list after each write to backup_items.
     */
    @Query("SELECT * FROM backup_items ORDER BY createdAt DESC")
    fun getAllItemsFlow(): Flow<List<BackupItem>>

    @Query("SELECT * FROM backup_items ORDER BY createdAt DESC")
    suspend fun getAllItems(): List<BackupItem>

    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM backup_items WHERE id = :id")
    suspend fun getItemById(id: String): BackupItem?

    @Query("SELECT * FROM backup_items WHERE mediaStoreId = :mediaStoreId")
    suspend fun getItemByMediaStoreId(mediaStoreId: Long): BackupItem?

    /** Returns pending or failed items ready for upload, FIFO */
    @Query("SELECT * FROM backup_items WHERE status IN ('QUEUED', 'FAILED', 'UPLOADING') AND retryCount < 10 ORDER BY createdAt ASC LIMIT :limit")
    suspend fun getPendingItems(limit: Int = 100): List<BackupItem>

    @Query("SELECT * FROM backup_items WHERE status = 'FAILED' ORDER BY createdAt DESC")
    suspend fun getFailedItems(): List<BackupItem>

    /**
     * Only the newest rows are returned, 50 unless the caller passes another limit.
     */
    @Query("SELECT * FROM backup_items ORDER BY createdAt DESC LIMIT :limit")
    fun getRecentItemsFlow(limit: Int = 50): Flow<List<BackupItem>>

    /**
     * Counts rows and sums sizeBytes per status, giving one result row for each status present in
     * the table.
     */
    @Query("SELECT status, COUNT(*) as count, SUM(sizeBytes) as totalBytes FROM backup_items GROUP BY status")
    fun getStatsFlow(): Flow<BackupStats>

    /**
     * When several rows are UPLOADING, LIMIT 1 returns just one of them with no ordering; returns
     * null when there are none.
     */
    @Query("SELECT * FROM backup_items WHERE status = 'UPLOADING' LIMIT 1")
    suspend fun getUploadingItem(): BackupItem?

    @Query("""
        UPDATE backup_items
        SET status = :status, lastError = :lastError
        WHERE id = :id
    """)
    /**
     * lastError defaults to null, so a plain status change also clears any earlier error text.
     */
    suspend fun updateStatus(id: String, status: BackupStatus, lastError: String? = null)

    /**
     * The row goes back to QUEUED rather than FAILED, so getPendingItems can pick it up again
     * until retryCount reaches 10. With incrementRetry false the row is put back in the queue
     * without using up an attempt.
     */
    @Query("""
        UPDATE backup_items
        SET status = 'QUEUED',
            retryCount = retryCount + CASE WHEN :incrementRetry THEN 1 ELSE 0 END,
            lastError = :error
        WHERE id = :id
    """)
    suspend fun markFailed(id: String, error: String, incrementRetry: Boolean = true)

    /**
     * Setting uploadedBytes to sizeBytes makes progress read as full, and the stored chunk list is
     * reset to the empty '[]' text.
     */
    @Query("""
        UPDATE backup_items
        SET status = 'COMPLETED',
            uploadedBytes = sizeBytes,
            remotePath = :remotePath,
            sha256 = :sha256,
            uploadedChunks = '[]'
        WHERE id = :id
    """)
    suspend fun markCompleted(id: String, remotePath: String, sha256: String)

    /**
     * Each progress write also forces status to UPLOADING, and uploadedChunks replaces the stored
     * list with the caller's text as given.
     */
    @Query("""
        UPDATE backup_items
        SET uploadedBytes = :uploadedBytes,
            uploadedChunks = :uploadedChunks,
            status = 'UPLOADING'
        WHERE id = :id
    """)
    suspend fun updateProgress(id: String, uploadedBytes: Long, uploadedChunks: String)

    /**
     * Records the server upload session and its chunk count, and marks the row UPLOADING before
     * any chunk is sent.
     */
    @Query("""
        UPDATE backup_items
        SET uploadId = :uploadId, totalChunks = :totalChunks, status = 'UPLOADING'
        WHERE id = :id
    """)
    suspend fun updateUploadId(id: String, uploadId: String, totalChunks: Int)

    @Query("UPDATE backup_items SET sha256 = :sha256 WHERE id = :id")
    suspend fun updateSha256(id: String, sha256: String)

    /** Reset all UPLOADING items to QUEUED */
    @Query("UPDATE backup_items SET status = 'QUEUED' WHERE status = 'UPLOADING'")
    suspend fun resetUploadingToQueued()

    /** Reset all PAUSED items to QUEUED */
    @Query("UPDATE backup_items SET status = 'QUEUED' WHERE status = 'PAUSED'")
    suspend fun resetPausedToQueued()

    /** Reset completed items back to QUEUED */
    @Query("UPDATE backup_items SET status = 'QUEUED', uploadedBytes = 0, uploadedChunks = '[]', uploadId = NULL WHERE status = 'COMPLETED'")
    suspend fun resetCompletedToQueued()

    /**
     * Removes every row with that mediaStoreId, whatever its status.
     */
    @Query("DELETE FROM backup_items WHERE mediaStoreId = :mediaStoreId")
    suspend fun deleteByMediaStoreId(mediaStoreId: Long)

    /**
     * Only COMPLETED rows are removed; queued, failed and paused rows stay.
     */
    @Query("DELETE FROM backup_items WHERE status = 'COMPLETED'")
    suspend fun clearCompleted()

    @Query("DELETE FROM backup_items")
    suspend fun clearAll()

    /**
     * REPLACE drops a row with the same key and writes the new one, so every column comes from
     * item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(item: BackupItem)

    /**
     * IGNORE skips items whose key already exists, so existing rows keep their status and
     * progress.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAll(items: List<BackupItem>)

    /** Returns the mediaStoreIds that are already queued, uploading, paused or completed */
    @Query("SELECT mediaStoreId FROM backup_items WHERE status IN ('QUEUED', 'UPLOADING', 'COMPLETED', 'PAUSED')")
    suspend fun getAllCompletedMediaStoreIds(): Set<Long>

    /**
     * Resets failed items so they are tried again.
     * Sets their status back to QUEUED and their retry count to zero.
     */
    @Query("""
        UPDATE backup_items
        SET status = 'QUEUED',
            retryCount = 0,
            nextRetryAtMs = 0,
            lastError = NULL
        WHERE status = 'FAILED'
    """)
    /**
     * Touches only rows whose status is FAILED; rows that markFailed put back in the queue are
     * already QUEUED and keep their retryCount.
     */
    suspend fun retryAllFailed()
}

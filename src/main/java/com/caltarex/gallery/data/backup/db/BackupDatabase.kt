/*
 * Keeps a local SQLite record of media backup items and their upload state, and exposes it as
 * suspend queries, write methods and shared StateFlows. Every write runs on Dispatchers.IO and
 * then calls refreshFlows, which re-reads the newest 100 rows and per-status totals into two
 * companion-level StateFlows. Because those flows live in the companion object, collectors of any
 * instance see writes made through any other instance in the same process. Rows move between
 * statuses through the write methods, and the reset and retry methods move whole groups of rows
 * back to QUEUED.
 */
package com.caltarex.gallery.data.backup.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.caltarex.gallery.data.backup.model.BackupItem
import com.caltarex.gallery.data.backup.model.BackupStats
import com.caltarex.gallery.data.backup.model.BackupStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map

/**
 * SQLite implementation of the backup database on top of SQLiteOpenHelper,
 * with WAL mode enabled.
 */
class BackupDatabase(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION), BackupDao {

    /**
     * Column names here must match the ones onCreate uses, because both the inserts and
     * cursorToItem look columns up by these strings.
     */
    companion object {
        private const val DATABASE_NAME = "caltarex_backup.db"
        private const val DATABASE_VERSION = 1
        
        private const val TABLE_NAME = "backup_items"
        private const val COL_ID = "id"
        private const val COL_STATUS = "status"
        private const val COL_CREATED_AT = "created_at"
        private const val COL_UPDATED_AT = "updated_at"
        private const val COL_MEDIA_STORE_ID = "media_store_id"
        private const val COL_MEDIA_URI = "media_uri"
        private const val COL_FILENAME = "filename"
        private const val COL_SIZE = "size"
        private const val COL_MODIFIED_TIME = "modified_time"
        private const val COL_MIME_TYPE = "mime_type"
        private const val COL_SHA256 = "sha256"
        private const val COL_REMOTE_PATH = "remote_path"
        private const val COL_UPLOAD_ID = "upload_id"
        private const val COL_UPLOADED_BYTES = "uploaded_bytes"
        private const val COL_TOTAL_BYTES = "total_bytes"
        private const val COL_UPLOADED_CHUNKS = "uploaded_chunks"
        private const val COL_TOTAL_CHUNKS = "total_chunks"
        private const val COL_RETRY_COUNT = "retry_count"
        private const val COL_LAST_ERROR = "last_error"

        // Shared by every instance on the file, so rows the BackupWorker writes through its own
        // instance reach the flows the app collects.
        private val _itemsFlow = MutableStateFlow<List<BackupItem>>(emptyList())
        /**
         * Holds the default BackupStats until the first successful refresh replaces it.
         */
        private val _statsFlow = MutableStateFlow(BackupStats())
    }

    // Serializes flow refreshes
    private val dbLock = Any()

    /**
     * Fills the shared flows as soon as an instance is built, so collectors do not wait for the
     * first write; opening the database here can run onCreate on first launch.
     */
    init {
        try {
            refreshFlows()
        } catch (e: Throwable) {
            // Ignored: the flows are refreshed again after every write
        }
    }

    /**
     * With WAL, reads such as the refresh queries can proceed while another connection is writing.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        // Enable Write-Ahead Logging (WAL)
        db.enableWriteAheadLogging()
    }

    /**
     * Every status value is stored as the enum name in text, and uploaded_chunks is a text column
     * whose empty form, as written by resetCompletedToQueued, is "[]".
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("""
            CREATE TABLE IF NOT EXISTS $TABLE_NAME (
                $COL_ID TEXT PRIMARY KEY,
                $COL_MEDIA_URI TEXT NOT NULL,
                $COL_MEDIA_STORE_ID INTEGER NOT NULL,
                $COL_FILENAME TEXT NOT NULL,
                $COL_SIZE INTEGER NOT NULL,
                $COL_MODIFIED_TIME INTEGER NOT NULL,
                $COL_MIME_TYPE TEXT NOT NULL,
                $COL_SHA256 TEXT,
                $COL_REMOTE_PATH TEXT,
                $COL_UPLOAD_ID TEXT,
                $COL_STATUS TEXT NOT NULL,
                $COL_UPLOADED_BYTES INTEGER NOT NULL,
                $COL_TOTAL_BYTES INTEGER NOT NULL,
                $COL_UPLOADED_CHUNKS TEXT NOT NULL,
                $COL_TOTAL_CHUNKS INTEGER NOT NULL,
                $COL_RETRY_COUNT INTEGER NOT NULL,
                $COL_LAST_ERROR TEXT,
                $COL_CREATED_AT INTEGER NOT NULL,
                $COL_UPDATED_AT INTEGER NOT NULL
            )
        """.trimIndent())
        // The status index serves the WHERE and GROUP BY filters on status used by the queries,
        // resets and stats below.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_backup_status ON $TABLE_NAME ($COL_STATUS)")
        // media_store_id is indexed but not unique, so more than one row may share a value.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_backup_media_id ON $TABLE_NAME ($COL_MEDIA_STORE_ID)")
    }

    /**
     * Any version change drops the table and every stored row, then rebuilds the empty schema.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    // Refresh dynamic flows from DB (under sync database lock)
    private fun refreshFlows() {
        // The lock belongs to this instance, so it orders the refreshes made through this object;
        // the target flows are shared by all instances.
        synchronized(dbLock) {
            try {
                val db = readableDatabase
                
                // Fetch latest 100 items
                val items = mutableListOf<BackupItem>()
                // The item flow only ever carries these 100 most recently updated rows, newest
                // first.
                db.rawQuery("SELECT * FROM $TABLE_NAME ORDER BY $COL_UPDATED_AT DESC LIMIT 100", null).use { cursor ->
                    while (cursor.moveToNext()) {
                        items.add(cursorToItem(cursor))
                    }
                }
                
                // Compute stats
                var completed = 0
                var uploading = 0
                var queued = 0
                var failed = 0
                var totalBytesCompleted = 0L
                var lastCompletedTime = 0L

                // One row comes back per status present. For two COMPLETED rows of size 100 and
                // 250 updated at 5000 and 7000, completed becomes 2, totalBytesCompleted 350 and
                // lastCompletedTime 7000. Status groups not named in the when, such as PAUSED, are
                // counted in no field, and a status with no rows keeps its count at 0.
                db.rawQuery("SELECT $COL_STATUS, COUNT(*), SUM($COL_SIZE), MAX($COL_UPDATED_AT) FROM $TABLE_NAME GROUP BY $COL_STATUS", null).use { cursor ->
                    while (cursor.moveToNext()) {
                        val s = cursor.getString(0)
                        val count = cursor.getInt(1)
                        val bytes = cursor.getLong(2)
                        val maxUpdated = cursor.getLong(3)
                        when (s) {
                            "QUEUED" -> queued = count
                            "UPLOADING" -> uploading = count
                            "COMPLETED" -> {
                                completed = count
                                totalBytesCompleted = bytes
                                // There is at most one COMPLETED group, so this takes its
                                // MAX(updated_at) unless that is not above the starting 0.
                                if (maxUpdated > lastCompletedTime) {
                                    lastCompletedTime = maxUpdated
                                }
                            }
                            "FAILED" -> failed = count
                        }
                    }
                }
                
                // Items are published before stats, so a collector of both may briefly see new
                // items with the previous stats.
                _itemsFlow.value = items
                _statsFlow.value = BackupStats(
                    totalBackedUp = completed,
                    uploadingCount = uploading,
                    queuedCount = queued,
                    failedCount = failed,
                    totalBytesBackedUp = totalBytesCompleted,
                    lastBackupTimestamp = lastCompletedTime
                )
            } catch (e: Exception) {
                // Prevent database exceptions from bubbling
            }
        }
    }

    // ── StateFlow Queries ──

    override fun getAllItemsFlow(): Flow<List<BackupItem>> =
        _itemsFlow.asStateFlow()

    /**
     * A limit above 100 still yields at most 100 items; for example, a limit of 20 gives the 20
     * most recently updated rows.
     */
    override fun getRecentItemsFlow(limit: Int): Flow<List<BackupItem>> = 
        _itemsFlow.asStateFlow().map { it.take(limit) } // The first [limit] of the shared 100 most recent rows

    override fun getStatsFlow(): Flow<BackupStats> =
        _statsFlow.asStateFlow()

    // ── Suspended Get Methods ──

    override suspend fun getItemById(id: String): BackupItem? = withContext(Dispatchers.IO) {
        // The id is bound as a parameter, and a missing id yields null rather than an exception.
        readableDatabase.rawQuery("SELECT * FROM $TABLE_NAME WHERE $COL_ID = ? LIMIT 1", arrayOf(id)).use { cursor ->
            if (cursor.moveToNext()) cursorToItem(cursor) else null
        }
    }

    override suspend fun getItemByMediaStoreId(mediaStoreId: Long): BackupItem? = withContext(Dispatchers.IO) {
        // Since media_store_id is not unique, LIMIT 1 returns one matching row when several exist,
        // with no ordering to pick which.
        readableDatabase.rawQuery("SELECT * FROM $TABLE_NAME WHERE $COL_MEDIA_STORE_ID = ? LIMIT 1", arrayOf(mediaStoreId.toString())).use { cursor ->
            if (cursor.moveToNext()) cursorToItem(cursor) else null
        }
    }

    /**
     * Includes rows still marked UPLOADING as well as QUEUED ones, and takes the newest media
     * first by modified_time, breaking ties by latest update and then by larger media store id.
     */
    override suspend fun getPendingItems(limit: Int): List<BackupItem> = withContext(Dispatchers.IO) {
        val result = mutableListOf<BackupItem>()
        readableDatabase.rawQuery(
            "SELECT * FROM $TABLE_NAME WHERE $COL_STATUS IN ('QUEUED', 'UPLOADING') ORDER BY $COL_MODIFIED_TIME DESC, $COL_UPDATED_AT DESC, $COL_MEDIA_STORE_ID DESC LIMIT ?", 
            arrayOf(limit.toString())
        ).use { cursor ->
            while (cursor.moveToNext()) {
                result.add(cursorToItem(cursor))
            }
        }
        result
    }

    /**
     * When several rows are UPLOADING, the one updated most recently wins.
     */
    override suspend fun getUploadingItem(): BackupItem? = withContext(Dispatchers.IO) {
        readableDatabase.rawQuery(
            "SELECT * FROM $TABLE_NAME WHERE $COL_STATUS = 'UPLOADING' ORDER BY $COL_UPDATED_AT DESC LIMIT 1", 
            null
        ).use { cursor ->
            if (cursor.moveToNext()) cursorToItem(cursor) else null
        }
    }

    override suspend fun getFailedItems(): List<BackupItem> = withContext(Dispatchers.IO) {
        val result = mutableListOf<BackupItem>()
        readableDatabase.rawQuery(
            "SELECT * FROM $TABLE_NAME WHERE $COL_STATUS = 'FAILED' ORDER BY $COL_UPDATED_AT DESC", 
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                result.add(cursorToItem(cursor))
            }
        }
        result
    }

    /**
     * Collecting into a set merges rows that share a media store id.
     */
    override suspend fun getAllCompletedMediaStoreIds(): Set<Long> = withContext(Dispatchers.IO) {
        val result = mutableSetOf<Long>()
        readableDatabase.rawQuery(
            "SELECT $COL_MEDIA_STORE_ID FROM $TABLE_NAME WHERE $COL_STATUS = 'COMPLETED'", 
            null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                result.add(cursor.getLong(0))
            }
        }
        result
    }

    /**
     * A page shorter than 500 ends the loop. With 1200 rows the pages hold 500, 500 and 200; with
     * exactly 1000 the third page is empty and only then does the loop stop.
     */
    override suspend fun getAllItems(): List<BackupItem> = withContext(Dispatchers.IO) {
        val result = mutableListOf<BackupItem>()
        // Read in pages of 500 rows until a page comes back short
        var offset = 0
        val pageSize = 500
        do {
            var loadedInPage = 0
            readableDatabase.rawQuery(
                "SELECT * FROM $TABLE_NAME LIMIT ? OFFSET ?", 
                arrayOf(pageSize.toString(), offset.toString())
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    result.add(cursorToItem(cursor))
                    loadedInPage++
                }
            }
            offset += pageSize
        } while (loadedInPage >= pageSize)
        result
    }

    // ── Suspended Write Methods ──

    override suspend fun insertOrUpdate(item: BackupItem) = withContext(Dispatchers.IO) {
        // CONFLICT_REPLACE deletes any row with the same id and inserts this one, so every column,
        // timestamps included, comes from the given item.
        val db = writableDatabase
        val values = itemToContentValues(item)
        // CONFLICT_REPLACE maps to REPLACE INTO
        db.insertWithOnConflict(TABLE_NAME, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
        refreshFlows()
    }

    override suspend fun insertAll(items: List<BackupItem>) = withContext(Dispatchers.IO) {
        // An empty list returns without opening the database or refreshing the flows.
        if (items.isEmpty()) return@withContext
        val db = writableDatabase
        // The transaction makes the batch all-or-nothing, and the flows are refreshed only once
        // after it ends.
        db.beginTransaction()
        try {
            for (item in items) {
                val values = itemToContentValues(item)
                db.insertWithOnConflict(TABLE_NAME, null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        refreshFlows()
    }

    /**
     * Passing a null lastError clears any earlier error text; only status, error and updated_at
     * change.
     */
    override suspend fun updateStatus(id: String, status: BackupStatus, lastError: String?) = withContext(Dispatchers.IO) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_STATUS, status.name)
            put(COL_LAST_ERROR, lastError)
            put(COL_UPDATED_AT, System.currentTimeMillis())
        }
        db.update(TABLE_NAME, values, "$COL_ID = ?", arrayOf(id))
        refreshFlows()
    }

    /**
     * Progress columns are overwritten, not added to, so the caller passes the running total and
     * the full chunk list.
     */
    override suspend fun updateProgress(id: String, uploadedBytes: Long, uploadedChunks: String) = withContext(Dispatchers.IO) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_UPLOADED_BYTES, uploadedBytes)
            put(COL_UPLOADED_CHUNKS, uploadedChunks)
            put(COL_UPDATED_AT, System.currentTimeMillis())
        }
        db.update(TABLE_NAME, values, "$COL_ID = ?", arrayOf(id))
        refreshFlows()
    }

    /**
     * Recording an upload id also moves the row to UPLOADING in the same update.
     */
    override suspend fun updateUploadId(id: String, uploadId: String, totalChunks: Int) = withContext(Dispatchers.IO) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_UPLOAD_ID, uploadId)
            put(COL_TOTAL_CHUNKS, totalChunks)
            put(COL_STATUS, "UPLOADING")
            put(COL_UPDATED_AT, System.currentTimeMillis())
        }
        db.update(TABLE_NAME, values, "$COL_ID = ?", arrayOf(id))
        refreshFlows()
    }

    override suspend fun updateSha256(id: String, sha256: String) = withContext(Dispatchers.IO) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_SHA256, sha256)
            put(COL_UPDATED_AT, System.currentTimeMillis())
        }
        db.update(TABLE_NAME, values, "$COL_ID = ?", arrayOf(id))
        refreshFlows()
    }

    /**
     * Completion clears last_error and stores the final remote path and hash together in one
     * update.
     */
    override suspend fun markCompleted(id: String, remotePath: String, sha256: String) = withContext(Dispatchers.IO) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_STATUS, "COMPLETED")
            put(COL_REMOTE_PATH, remotePath)
            put(COL_SHA256, sha256)
            put(COL_LAST_ERROR, null as String?)
            put(COL_UPDATED_AT, System.currentTimeMillis())
        }
        db.update(TABLE_NAME, values, "$COL_ID = ?", arrayOf(id))
        refreshFlows()
    }

    /**
     * The retry count is read first through getItemById. A stored count of 2 with incrementRetry
     * becomes 3; without it, it stays 2. If the id does not exist the count computes to 1 or 0 but
     * the update matches no row.
     */
    override suspend fun markFailed(id: String, error: String, incrementRetry: Boolean) = withContext(Dispatchers.IO) {
        val db = writableDatabase
        val current = getItemById(id)
        val retryCount = if (incrementRetry) {
            (current?.retryCount ?: 0) + 1
        } else {
            current?.retryCount ?: 0
        }
        val values = ContentValues().apply {
            put(COL_STATUS, "FAILED")
            put(COL_LAST_ERROR, error)
            put(COL_RETRY_COUNT, retryCount)
            put(COL_UPDATED_AT, System.currentTimeMillis())
        }
        db.update(TABLE_NAME, values, "$COL_ID = ?", arrayOf(id))
        refreshFlows()
    }

    /**
     * Only the status changes, so upload_id, uploaded bytes and chunks stay on the row.
     */
    override suspend fun resetUploadingToQueued() = withContext(Dispatchers.IO) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_STATUS, "QUEUED")
            put(COL_UPDATED_AT, System.currentTimeMillis())
        }
        db.update(TABLE_NAME, values, "$COL_STATUS = 'UPLOADING'", null)
        refreshFlows()
    }

    /**
     * Moves every PAUSED row back to QUEUED, leaving its progress columns as they were.
     */
    override suspend fun resetPausedToQueued() = withContext(Dispatchers.IO) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_STATUS, "QUEUED")
            put(COL_UPDATED_AT, System.currentTimeMillis())
        }
        db.update(TABLE_NAME, values, "$COL_STATUS = 'PAUSED'", null)
        refreshFlows()
    }

    /**
     * Progress is wiped so these rows upload from the start, while sha256 and remote_path keep
     * their values.
     */
    override suspend fun resetCompletedToQueued() = withContext(Dispatchers.IO) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_STATUS, "QUEUED")
            put(COL_UPLOADED_BYTES, 0L)
            put(COL_UPLOADED_CHUNKS, "[]")
            put(COL_UPLOAD_ID, null as String?)
            put(COL_LAST_ERROR, null as String?)
            put(COL_UPDATED_AT, System.currentTimeMillis())
        }
        db.update(TABLE_NAME, values, "$COL_STATUS = 'COMPLETED'", null)
        refreshFlows()
    }

    /**
     * Errors are cleared but retry_count is left as it is, so markFailed keeps counting from the
     * earlier value.
     */
    override suspend fun retryAllFailed() = withContext(Dispatchers.IO) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_STATUS, "QUEUED")
            put(COL_LAST_ERROR, null as String?)
            put(COL_UPDATED_AT, System.currentTimeMillis())
        }
        db.update(TABLE_NAME, values, "$COL_STATUS = 'FAILED'", null)
        refreshFlows()
    }

    /**
     * Deleting completed rows also removes their ids from getAllCompletedMediaStoreIds and resets
     * the completed totals on the next refresh.
     */
    override suspend fun clearCompleted() = withContext(Dispatchers.IO) {
        val db = writableDatabase
        db.delete(TABLE_NAME, "$COL_STATUS = 'COMPLETED'", null)
        refreshFlows()
    }

    /**
     * Removes every row with this media store id, whatever its status.
     */
    override suspend fun deleteByMediaStoreId(mediaStoreId: Long) = withContext(Dispatchers.IO) {
        val db = writableDatabase
        db.delete(TABLE_NAME, "$COL_MEDIA_STORE_ID = ?", arrayOf(mediaStoreId.toString()))
        refreshFlows()
    }

    override suspend fun clearAll() = withContext(Dispatchers.IO) {
        val db = writableDatabase
        // A null where clause deletes all rows; the table and its indexes remain.
        db.delete(TABLE_NAME, null, null)
        refreshFlows()
    }

    // ── Helpers ──

    private fun itemToContentValues(item: BackupItem): ContentValues = ContentValues().apply {
        // Writes all 19 columns, so each REPLACE in the insert methods stores a full row.
        put(COL_ID, item.id)
        put(COL_MEDIA_URI, item.mediaUri)
        put(COL_MEDIA_STORE_ID, item.mediaStoreId)
        put(COL_FILENAME, item.filename)
        put(COL_SIZE, item.size)
        put(COL_MODIFIED_TIME, item.modifiedTime)
        put(COL_MIME_TYPE, item.mimeType)
        put(COL_SHA256, item.sha256)
        put(COL_REMOTE_PATH, item.remotePath)
        put(COL_UPLOAD_ID, item.uploadId)
        put(COL_STATUS, item.status.name)
        put(COL_UPLOADED_BYTES, item.uploadedBytes)
        put(COL_TOTAL_BYTES, item.totalBytes)
        put(COL_UPLOADED_CHUNKS, item.uploadedChunks)
        put(COL_TOTAL_CHUNKS, item.totalChunks)
        put(COL_RETRY_COUNT, item.retryCount)
        put(COL_LAST_ERROR, item.lastError)
        put(COL_CREATED_AT, item.createdAt)
        put(COL_UPDATED_AT, item.updatedAt)
    }

    /**
     * Columns are found by name, so cursors from SELECT * work whatever the column order is.
     */
    private fun cursorToItem(c: Cursor): BackupItem = BackupItem(
        id = c.getString(c.getColumnIndexOrThrow(COL_ID)),
        mediaUri = c.getString(c.getColumnIndexOrThrow(COL_MEDIA_URI)),
        mediaStoreId = c.getLong(c.getColumnIndexOrThrow(COL_MEDIA_STORE_ID)),
        filename = c.getString(c.getColumnIndexOrThrow(COL_FILENAME)),
        size = c.getLong(c.getColumnIndexOrThrow(COL_SIZE)),
        modifiedTime = c.getLong(c.getColumnIndexOrThrow(COL_MODIFIED_TIME)),
        mimeType = c.getString(c.getColumnIndexOrThrow(COL_MIME_TYPE)),
        sha256 = c.getString(c.getColumnIndexOrThrow(COL_SHA256)),
        remotePath = c.getString(c.getColumnIndexOrThrow(COL_REMOTE_PATH)),
        uploadId = c.getString(c.getColumnIndexOrThrow(COL_UPLOAD_ID)),
        status = try {
            // A stored status text that matches no enum name is read back as QUEUED instead of
            // failing the whole query.
            BackupStatus.valueOf(c.getString(c.getColumnIndexOrThrow(COL_STATUS)))
        } catch (e: Exception) {
            BackupStatus.QUEUED
        },
        uploadedBytes = c.getLong(c.getColumnIndexOrThrow(COL_UPLOADED_BYTES)),
        totalBytes = c.getLong(c.getColumnIndexOrThrow(COL_TOTAL_BYTES)),
        uploadedChunks = c.getString(c.getColumnIndexOrThrow(COL_UPLOADED_CHUNKS)) ?: "[]",
        totalChunks = c.getInt(c.getColumnIndexOrThrow(COL_TOTAL_CHUNKS)),
        retryCount = c.getInt(c.getColumnIndexOrThrow(COL_RETRY_COUNT)),
        lastError = c.getString(c.getColumnIndexOrThrow(COL_LAST_ERROR)),
        createdAt = c.getLong(c.getColumnIndexOrThrow(COL_CREATED_AT)),
        updatedAt = c.getLong(c.getColumnIndexOrThrow(COL_UPDATED_AT))
    )
}

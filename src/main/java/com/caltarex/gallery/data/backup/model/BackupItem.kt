/*
 * Immutable record of one media file's backup: its source identity, upload progress, remote target
 * and retry state.
 */
package com.caltarex.gallery.data.backup.model

/**
 * totalBytes defaults to size, so a 5000-byte file starts QUEUED with 0 of 5000 bytes uploaded, in
 * one chunk.
 */
data class BackupItem(
    val id: String,
    val mediaUri: String,
    val mediaStoreId: Long,
    val filename: String,
    val size: Long,
    val modifiedTime: Long,
    val mimeType: String,
    val sha256: String? = null,
    val remotePath: String? = null,
    val uploadId: String? = null,
    val status: BackupStatus = BackupStatus.QUEUED,
    val uploadedBytes: Long = 0L,
    val totalBytes: Long = size,
    val uploadedChunks: String = "[]",
    val totalChunks: Int = 1,
    val retryCount: Int = 0,
    val lastError: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)

package com.caltarex.gallery.data.backup.api

/**
 * receivedBytes is a Long, so byte totals beyond the Int range still fit.
 */
data class UploadStatusResponse(
    val uploadId: String,
    val status: String,
    val uploadedChunks: List<Int>,
    val totalChunks: Int,
    val receivedBytes: Long
)

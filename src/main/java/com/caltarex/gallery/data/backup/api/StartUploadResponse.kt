package com.caltarex.gallery.data.backup.api

/**
 * chunkSize is a Long byte count, while totalChunks and uploadedChunks entries are Int chunk
 * numbers.
 */
data class StartUploadResponse(
    val uploadId: String,
    val chunkSize: Long,
    val totalChunks: Int,
    val uploadedChunks: List<Int>,
    val status: String
)

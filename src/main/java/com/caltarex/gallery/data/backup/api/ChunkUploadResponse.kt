/*
 * Pairs one chunk index with the list of chunk indexes uploaded.
 */
package com.caltarex.gallery.data.backup.api

data class ChunkUploadResponse(
    val chunkIndex: Int,
    val uploadedChunks: List<Int>,
    val status: String
)

/*
 * Holds a finished upload's status, remote path and SHA-256 hash, none nullable.
 */
package com.caltarex.gallery.data.backup.api

data class FinishUploadResponse(
    val status: String,
    val remotePath: String,
    val sha256: String
)

/*
 * Describes one media item; its hash, creation time and remote path may be null.
 */
package com.caltarex.gallery.data.backup.api

data class CloudMediaItemResponse(
    val id: String,
    val filename: String,
    val mimeType: String,
    val size: Long,
    val sha256: String?,
    val createdAt: String?,
    val remotePath: String?
)

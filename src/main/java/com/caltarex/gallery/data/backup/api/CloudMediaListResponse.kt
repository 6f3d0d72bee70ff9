/*
 * Holds one page of media items, with total count, limit and offset.
 */
package com.caltarex.gallery.data.backup.api

data class CloudMediaListResponse(
    val userId: String,
    val total: Int,
    val limit: Int,
    val offset: Int,
    val items: List<CloudMediaItemResponse>
)

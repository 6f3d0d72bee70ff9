/*
 * Describes a user-made album; its item count is always the number of listed media ids.
 */
package com.caltarex.gallery.data.model

data class CustomAlbum(
    val id: String,
    val name: String,
    val coverUri: String? = null,
    val mediaIds: List<String> = emptyList(),
    val createdAt: Long = System.currentTimeMillis()
) {
    val itemCount: Int get() = mediaIds.size
}

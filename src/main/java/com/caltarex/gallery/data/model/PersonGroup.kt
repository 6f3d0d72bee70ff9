/*
 * Links media ids to one named group, and photoCount is stored rather than counted from mediaIds.
 */
package com.caltarex.gallery.data.model

data class PersonGroup(
    val id: String,
    val name: String,
    val coverItem: MediaItem?,
    val photoCount: Int,
    val mediaIds: List<String>,
    val isCustomNamed: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)

/*
 * Groups similar photos; estimated savings default to the combined size of every item except the
 * first.
 */
package com.caltarex.gallery.data.model

data class SimilarPhotoGroup(
    val id: String,
    val title: String,
    val items: List<MediaItem>,
    val timestamp: Long,
    val potentialSavingsBytes: Long = items.drop(1).sumOf { it.fileSize }
)

/*
 * Describes a set of matching media items that share one file size.
 */
package com.caltarex.gallery.data.model

data class DuplicateGroup(
    val groupId: String,
    val items: List<MediaItem>,
    val singleFileSize: Long,
    val formattedSize: String,
    val dimensions: String
) {
    /**
     * Each copy beyond the first counts as wasted, so three items of 2,000 bytes give 4,000, and
     * one item gives 0.
     */
    val totalWastedSize: Long get() = if (items.size > 1) (items.size - 1) * singleFileSize else 0L
    val count: Int get() = items.size
}

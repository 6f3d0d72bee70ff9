/*
 * Holds byte totals and counts per media category, with trash and duplicate figures kept
 * separately, and formats byte sizes for display.
 */
package com.caltarex.gallery.data.model

import java.util.Locale

data class StorageBreakdown(
    val photosBytes: Long = 0,
    val photosCount: Int = 0,
    val videosBytes: Long = 0,
    val videosCount: Int = 0,
    val screenshotsBytes: Long = 0,
    val screenshotsCount: Int = 0,
    val otherBytes: Long = 0,
    val otherCount: Int = 0,
    val trashBytes: Long = 0,
    val trashCount: Int = 0,
    val duplicateWastedBytes: Long = 0,
    val duplicateCount: Int = 0
) {
    /**
     * Only the four media categories are summed; trash and duplicate bytes are left out.
     */
    val totalBytes: Long get() = photosBytes + videosBytes + screenshotsBytes + otherBytes
    val totalCount: Int get() = photosCount + videosCount + screenshotsCount + otherCount

    /**
     * Divides by 1024 per step and picks the largest unit that reaches 1, so 1536 gives "1.5 KB".
     * Locale.US keeps a dot as the decimal separator.
     */
    fun formatBytes(bytes: Long): String {
        // Negative values also show as "0 B".
        if (bytes <= 0) return "0 B"
        val kb = bytes / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        return when {
            gb >= 1.0 -> String.format(Locale.US, "%.1f GB", gb)
            mb >= 1.0 -> String.format(Locale.US, "%.1f MB", mb)
            kb >= 1.0 -> String.format(Locale.US, "%.1f KB", kb)
            else -> "$bytes B"
        }
    }
}

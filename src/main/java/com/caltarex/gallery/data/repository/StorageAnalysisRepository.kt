/*
 * Measures how a media library uses storage and finds likely duplicates and large files.
 * calculateStorageBreakdown puts each item into exactly one category and sums the trash list
 * separately. It then adds totals from findDuplicates, which matches items by size, dimensions and
 * type rather than by content.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.DuplicateGroup
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.model.StorageBreakdown

class StorageAnalysisRepository() {

    fun calculateStorageBreakdown(allMedia: List<MediaItem>, trashItems: List<MediaItem>): StorageBreakdown {
        var photosSize = 0L
        var photosCount = 0
        var videosSize = 0L
        var videosCount = 0
        var screenshotsSize = 0L
        var screenshotsCount = 0
        var otherSize = 0L
        var otherCount = 0

        allMedia.forEach { item ->
            val isScreenshot = item.album.equals("Screenshots", ignoreCase = true) ||
                    item.filename.contains("screenshot", ignoreCase = true)

            // The order of checks sets priority: a video counts as a video even if it is named or
            // filed as a screenshot. A non-video screenshot never counts as a photo, and anything
            // left that is not an image goes to other.
            if (item.type == MediaType.VIDEO) {
                videosSize += item.fileSize
                videosCount++
            } else if (isScreenshot) {
                screenshotsSize += item.fileSize
                screenshotsCount++
            } else if (item.type == MediaType.IMAGE) {
                photosSize += item.fileSize
                photosCount++
            } else {
                otherSize += item.fileSize
                otherCount++
            }
        }

        var trashSize = 0L
        // Trash bytes and count come only from trashItems and never from allMedia.
        trashItems.forEach { trashSize += it.fileSize }
        val trashCount = trashItems.size

        // Get duplicate wasted space
        val duplicates = findDuplicates(allMedia)
        var duplicateSize = 0L
        duplicates.forEach { duplicateSize += it.totalWastedSize }
        var duplicateCount = 0
        duplicates.forEach { duplicateCount += it.count }

        return StorageBreakdown(
            photosBytes = photosSize,
            photosCount = photosCount,
            videosBytes = videosSize,
            videosCount = videosCount,
            screenshotsBytes = screenshotsSize,
            screenshotsCount = screenshotsCount,
            otherBytes = otherSize,
            otherCount = otherCount,
            trashBytes = trashSize,
            trashCount = trashCount,
            duplicateWastedBytes = duplicateSize,
            duplicateCount = duplicateCount
        )
    }

    fun findDuplicates(allMedia: List<MediaItem>): List<DuplicateGroup> {
        if (allMedia.size < 2) return emptyList()

        // Group by size and dimensions (fast proxy duplicate detection)
        // We ignore files with 0 size to avoid noise
        val validMedia = allMedia.filter { it.fileSize > 0 }
            
        // Items match only when their size, width, height and type are all equal, and only groups
        // of two or more remain.
        val groups = validMedia.groupBy { "${it.fileSize}_${it.width}_${it.height}_${it.type}" }
            .filter { it.value.size > 1 }
            .entries
            .mapIndexed { index, (_, list) ->
                DuplicateGroup(
                    groupId = "dup_group_${index + 1}",
                    items = list,
                    singleFileSize = list.first().fileSize,
                    formattedSize = list.first().formattedFileSize(),
                    dimensions = if (list.first().width > 0 && list.first().height > 0) {
                        "${list.first().width} × ${list.first().height}"
                    } else "Standard"
                )
            }
            .sortedByDescending { it.singleFileSize * (it.items.size - 1) } // Largest wasted space first
            
        return groups
    }

    /**
     * The default threshold is 5,242,880 bytes, and a file of exactly that size is included;
     * results are sorted largest first.
     */
    fun findLargeFiles(allMedia: List<MediaItem>, minSizeBytes: Long = 5L * 1024 * 1024): List<MediaItem> {
        return allMedia.filter { it.fileSize >= minSizeBytes }
            .sortedByDescending { it.fileSize }
    }
}

/*
 * Derives cleanup figures from in-memory media lists. Duplicates and large files come from the
 * shared StorageAnalysisRepository, while bursts and quality flags are computed here from
 * timestamps, dimensions, file names and album names. calculateCleanupMetrics runs each finder
 * over the same list and adds the counts and sizes of a separate trash list.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.CleanupMetrics
import com.caltarex.gallery.data.model.DuplicateGroup
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.model.QualityIssueType
import com.caltarex.gallery.data.model.QualitySuggestion
import com.caltarex.gallery.data.model.SimilarPhotoGroup

/**
 * Smart cleanup: duplicates and large files as StorageAnalysisRepository finds them, bursts of
 * similar photos, and quality suggestions read from each item's size, name and album.
 */
class CleanupRepository(
    private val storageAnalysisRepository: StorageAnalysisRepository = StorageAnalysisRepository()
) {

    /**
     * Delegated unchanged, so the rules for duplicates live in StorageAnalysisRepository.
     */
    fun findDuplicates(allMedia: List<MediaItem>): List<DuplicateGroup> =
        storageAnalysisRepository.findDuplicates(allMedia)

    /** Files of 5 MiB and more, largest first. */
    fun getLargeFiles(allMedia: List<MediaItem>): List<MediaItem> =
        storageAnalysisRepository.findLargeFiles(allMedia)

    /**
     * Photos of the same dimensions taken at most [SIMILAR_WINDOW_MS] after the previous one form a
     * burst; bursts of two or more are groups, newest first.
     */
    fun findSimilarPhotos(allMedia: List<MediaItem>): List<SimilarPhotoGroup> {
        // One pass in time order: each photo joins the open burst when it falls within
        // SIMILAR_WINDOW_MS of that burst's last photo and has the same width and height;
        // otherwise it opens a new burst.
        val bursts = mutableListOf<MutableList<MediaItem>>()
        allMedia.filter { it.type == MediaType.IMAGE }.sortedBy { it.dateTaken }.forEach { item ->
            val last = bursts.lastOrNull()?.last()
            // Compared with the previous photo, not the burst's first, so a burst can span longer
            // than the window. For example, 4000x3000 shots at 0 s, 8 s and 16 s form one burst of
            // three.
            if (last != null && item.dateTaken - last.dateTaken <= SIMILAR_WINDOW_MS &&
                item.width == last.width && item.height == last.height
            ) {
                bursts.last().add(item)
            } else {
                bursts.add(mutableListOf(item))
            }
        }
        // Single photos are dropped, and the ascending order is reversed to give newest first;
        // each group's id and date come from its earliest photo.
        return bursts.filter { it.size > 1 }.reversed().map { burst ->
            val first = burst.first()
            SimilarPhotoGroup(
                id = "similar_${first.id}",
                title = "${burst.size} similar photos · ${first.formattedDate()}",
                items = burst,
                timestamp = first.dateTaken
            )
        }
    }

    /** Screenshots and photos under 720p; one suggestion per photo. */
    fun getQualitySuggestions(allMedia: List<MediaItem>): List<QualitySuggestion> =
        allMedia.filter { it.type == MediaType.IMAGE }.mapNotNull { item ->
            when {
                // Checked first, so a small screenshot is flagged as SCREENSHOT only, never also
                // as LOW_RES.
                item.album.contains("screenshot", ignoreCase = true) ||
                    item.filename.contains("screenshot", ignoreCase = true) ->
                    QualitySuggestion(item, QualityIssueType.SCREENSHOT, "Saved as a screenshot")
                // The shorter side decides, and unknown (zero) dimensions are skipped. For
                // example, 1280x600 is flagged because 600 < 720, while 1920x1080 is not.
                item.width > 0 && item.height > 0 && minOf(item.width, item.height) < 720 ->
                    QualitySuggestion(item, QualityIssueType.LOW_RES, "${item.resolutionString()} is under 720p")
                else -> null
            }
        }

    fun findQualityIssues(allMedia: List<MediaItem>): List<QualitySuggestion> = getQualitySuggestions(allMedia)

    /**
     * Each finder makes its own full pass over allMedia, and the trash figures come only from
     * trashItems.
     */
    fun calculateCleanupMetrics(allMedia: List<MediaItem>, trashItems: List<MediaItem>): CleanupMetrics {
        val duplicates = findDuplicates(allMedia)
        val similar = findSimilarPhotos(allMedia)
        val large = getLargeFiles(allMedia)
        return CleanupMetrics(
            duplicateGroupCount = duplicates.size,
            duplicateWastedBytes = duplicates.sumOf { it.totalWastedSize },
            similarGroupCount = similar.size,
            similarSavingsBytes = similar.sumOf { it.potentialSavingsBytes },
            largeFileCount = large.size,
            largeFilesBytes = large.sumOf { it.fileSize },
            qualityIssueCount = getQualitySuggestions(allMedia).size,
            trashCount = trashItems.size,
            trashBytes = trashItems.sumOf { it.fileSize }
        )
    }

    companion object {
        /**
         * Ten seconds between consecutive shots.
         */
        const val SIMILAR_WINDOW_MS = 10_000L
    }
}

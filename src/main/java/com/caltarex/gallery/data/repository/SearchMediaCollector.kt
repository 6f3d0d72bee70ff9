/*
 * Filters each media list emitted upstream against one search query and passes the matches
 * downstream. SearchMediaFlow wraps a source flow with it, so every new list is filtered again.
 * Deleted items are always dropped, and a blank query yields an empty list. Fixed keywords select
 * by favorite, type, size, resolution or shape. Any other text matches the filename, the album or
 * a formatted date string.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.flow.FlowCollector

internal class SearchMediaCollector(
    private val collector: FlowCollector<List<MediaItem>>,
    private val query: String
) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        // Normalized on each emission; trimming lets "  Video " still hit the video keyword.
        val normalizedQuery = query.trim().lowercase(Locale.getDefault())
        if (normalizedQuery.isEmpty()) {
            collector.emit(emptyList())
            return
        }

        // A new formatter is made for each emission, so no instance is shared between collections
        // of the non-thread-safe SimpleDateFormat. The pattern prints a full date followed by
        // month-year and short-month-year forms, so a month name, an abbreviation or a year can
        // all match.
        val dateFormat = SimpleDateFormat("MMMM d yyyy MMMM yyyy MMM yyyy", Locale.getDefault())
        // Formatted date text, cached per local day index
        val dateCache = HashMap<Long, String>()

        val filtered = value.asSequence()
            .filter { !it.isDeleted }
            .filter { item ->
                // The formatter's time zone offset makes the index count local days, the dates it prints.
                val dayStart = (item.dateTaken + dateFormat.timeZone.getOffset(item.dateTaken)) / 86_400_000L
                // Items on the same local day reuse the cached string, so formatting runs once per
                // distinct day.
                val dateStr = dateCache.getOrPut(dayStart) {
                    dateFormat.format(item.dateTaken).lowercase(Locale.getDefault())
                }
                val isFav = item.isFavorite
                val isVideo = item.type == MediaType.VIDEO

                // Keyword queries first, otherwise free-text match on filename, album and date
                when {
                    // Branches are tried in order and the first match decides. A keyword replaces
                    // the free-text match, so "video" never matches a photo whose filename
                    // contains it.
                    normalizedQuery == "favorites" || normalizedQuery == "favorite" || normalizedQuery == "starred" -> isFav
                    normalizedQuery == "videos" || normalizedQuery == "video" || normalizedQuery == "movies" -> isVideo
                    normalizedQuery == "photos" || normalizedQuery == "photo" || normalizedQuery == "images" -> !isVideo
                    normalizedQuery == "screenshots" || normalizedQuery == "screenshot" ->
                        item.album.contains("screenshot", ignoreCase = true) ||
                        item.filename.contains("screenshot", ignoreCase = true)
                    normalizedQuery == "gifs" || normalizedQuery == "gif" -> item.filename.endsWith(".gif", ignoreCase = true)
                    // Size rules run from largest down, because startsWith(">10") would also catch
                    // ">100". Sizes use 1024-based megabytes, so 100 MB is 104,857,600 bytes.
                    normalizedQuery.startsWith(">100") || normalizedQuery.contains(">100 mb") -> item.fileSize >= 100L * 1024L * 1024L
                    normalizedQuery.startsWith(">50") || normalizedQuery.contains(">50 mb") -> item.fileSize >= 50L * 1024L * 1024L
                    normalizedQuery.startsWith(">10") || normalizedQuery.contains(">10 mb") -> item.fileSize >= 10L * 1024L * 1024L
                    normalizedQuery.startsWith("<5") || normalizedQuery.contains("<5 mb") -> item.fileSize < 5L * 1024L * 1024L
                    normalizedQuery == "large" || normalizedQuery == "large files" -> item.fileSize >= 50L * 1024L * 1024L
                    // Either dimension counts. 4K is tested first, and HD stops at 3839, so the
                    // two never overlap.
                    normalizedQuery == "4k" || normalizedQuery == "ultra hd" -> item.width >= 3840 || item.height >= 3840
                    normalizedQuery == "hd" || normalizedQuery == "1080p" -> (item.width in 1920..3839) || (item.height in 1920..3839)
                    // Zero dimensions are rejected before dividing; 4000x2000 gives 2.0 and counts
                    // as a panorama.
                    normalizedQuery == "panorama" || normalizedQuery == "panoramas" -> item.height > 0 && item.width > 0 && (item.width.toFloat() / item.height.toFloat() >= 2.0f)
                    // 3000x4000 gives 1.333 and matches, while a square 4000x4000 gives 1.0 and
                    // does not.
                    normalizedQuery == "portrait" || normalizedQuery == "portraits" -> item.height > 0 && item.width > 0 && (item.height.toFloat() / item.width.toFloat() >= 1.25f)
                    else -> item.filename.lowercase(Locale.getDefault()).contains(normalizedQuery) ||
                              item.album.lowercase(Locale.getDefault()).contains(normalizedQuery) ||
                              dateStr.contains(normalizedQuery)
                }
            }
            .toList()

        // Emits once per upstream list, even when the result is empty.
        collector.emit(filtered)
    }
}

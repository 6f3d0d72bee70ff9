/*
 * Narrows each media list that arrives from upstream to one album and a photo/video filter, then
 * passes the result on. Deleted items are dropped first. The album name, compared ignoring case,
 * then picks either a built-in rule (favorites, name patterns, date, size or aspect ratio) or an
 * exact match on each item's album field. The type filter runs last, and exactly one list goes
 * downstream for each list received.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType

import kotlinx.coroutines.flow.FlowCollector

internal class AlbumMediaCollector(
    private val downstream: FlowCollector<List<MediaItem>>,
    private val albumName: String,
    private val filter: MediaFilterType,
) : FlowCollector<List<MediaItem>> {

    override suspend fun emit(value: List<MediaItem>) {
        val notDeleted = value.filter { !it.isDeleted }
        // The clock is read on each emission, so the "Recently Added" window moves forward with
        // every new list.
        val now = System.currentTimeMillis()
        val inAlbum = when {
            // The first matching branch wins, so a real album literally named "Videos" is chosen
            // by media type, not by its album field.
            albumName.equals("Favorites", ignoreCase = true) ->
                notDeleted.filter { it.isFavorite }
            albumName.equals("Camera", ignoreCase = true) ->
                notDeleted.filter {
                    it.album.equals("Camera", ignoreCase = true) ||
                        it.album.contains("DCIM", ignoreCase = true)
                }
            albumName.equals("Screenshots", ignoreCase = true) ->
                notDeleted.filter {
                    it.album.contains("screenshot", ignoreCase = true) ||
                        it.filename.contains("screenshot", ignoreCase = true)
                }
            albumName.equals("Videos", ignoreCase = true) ->
                notDeleted.filter { it.type == MediaType.VIDEO }
            albumName.equals("Downloads", ignoreCase = true) ->
                notDeleted.filter {
                    it.album.contains("download", ignoreCase = true) ||
                        it.filename.contains("download", ignoreCase = true)
                }
            albumName.equals("GIFs", ignoreCase = true) ->
                notDeleted.filter { it.filename.endsWith(".gif", ignoreCase = true) }
            albumName.equals("Recently Added", ignoreCase = true) -> {
                // Fourteen days is 1,209,600,000 ms, so a now of 2,000,000,000 gives a cutoff of
                // 790,400,000; dateTaken is compared directly and must share that
                // epoch-millisecond scale.
                val cutoff = now - 14L * 24 * 60 * 60 * 1000
                notDeleted.filter { it.dateTaken >= cutoff }
            }
            albumName.equals("Large Files", ignoreCase = true) ->
                notDeleted.filter { it.fileSize >= 50L * 1024 * 1024 }
            albumName.equals("Portraits", ignoreCase = true) ->
                notDeleted.filter {
                    // The positive-dimension checks rule out dividing by zero. For example, height
                    // 1500 and width 1200 give 1.25, which qualifies.
                    it.type == MediaType.IMAGE && it.height > 0 && it.width > 0 &&
                        (it.height.toFloat() / it.width) >= 1.25f
                }
            albumName.equals("Panoramas", ignoreCase = true) ->
                notDeleted.filter {
                    it.type == MediaType.IMAGE && it.height > 0 && it.width > 0 &&
                        (it.width.toFloat() / it.height) >= 2f
                }
            else -> notDeleted.filter { it.album.equals(albumName, ignoreCase = true) }
        }
        val filtered = when (filter) {
            MediaFilterType.ALL -> inAlbum
            MediaFilterType.PHOTOS -> inAlbum.filter { it.type == MediaType.IMAGE }
            MediaFilterType.VIDEOS -> inAlbum.filter { it.type == MediaType.VIDEO }
        }
        // An empty list is still emitted, so collectors see an album become empty.
        downstream.emit(filtered)
    }
}

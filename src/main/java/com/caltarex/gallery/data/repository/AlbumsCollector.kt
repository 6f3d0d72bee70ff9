/*
 * Turns each upstream media list into the album list sent downstream: built-in albums first, then
 * one album per remaining folder name. Deleted items are dropped before any grouping. Each
 * built-in album appears only when its filter matches something, and Recently Added and Portraits
 * need two matches. Folder albums skip items whose album name is reserved and are ordered by
 * AlbumsByItemCountDescending.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.Album
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType

import kotlinx.coroutines.flow.FlowCollector

/** Emits the auto-album list, recomputed each tick with fresh timestamps. */
internal class AlbumsCollector(
    private val downstream: FlowCollector<List<Album>>,
) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        val items = value.filter { !it.isDeleted }
        // Compute thresholds fresh each tick
        val now = System.currentTimeMillis()
        // 14 days in milliseconds, 14 × 86,400,000 = 1,209,600,000, is read from the clock on
        // every emit, so identical input can give a different Recently Added album later.
        val recentThreshold = now - 14L * 86_400_000L
        // 50 × 1024 × 1024 = 52,428,800 bytes, compared with fileSize using >=.
        val largeThreshold  = 50L * 1024L * 1024L

        // An empty match returns null so nothing is added; the cover is the first matching item in
        // list order.
        fun albumOf(name: String, list: List<MediaItem>) =
            if (list.isNotEmpty()) Album(name, list.size, list.firstOrNull()) else null

        val special = buildList {
            albumOf("Favorites",        items.filter { it.isFavorite })
                ?.let { add(it) }
            albumOf("Camera",           items.filter { it.album.equals("Camera", true) || it.album.contains("DCIM", true) })
                ?.let { add(it) }
            albumOf("Screenshots",      items.filter { it.album.contains("screenshot", true) || it.filename.contains("screenshot", true) })
                ?.let { add(it) }
            albumOf("Videos",           items.filter { it.type == MediaType.VIDEO })
                ?.let { add(it) }
            albumOf("Downloads",        items.filter { it.album.contains("download", true) || it.filename.contains("download", true) })
                ?.let { add(it) }
            albumOf("GIFs",             items.filter { it.filename.endsWith(".gif", ignoreCase = true) })
                ?.let { add(it) }
            // A single recent item is left out; at least two are needed.
            if (items.filter { it.dateTaken >= recentThreshold }.size >= 2)
                albumOf("Recently Added", items.filter { it.dateTaken >= recentThreshold })
                    ?.let { add(it) }
            albumOf("Large Files",      items.filter { it.fileSize >= largeThreshold })
                ?.let { add(it) }
            // Height/width of at least 1.25 counts, e.g. 1250×1000; zero dimensions are filtered
            // out before the division.
            albumOf("Portraits",        items.filter { it.type == MediaType.IMAGE && it.height > 0 && it.width > 0 && it.height.toFloat() / it.width >= 1.25f })
                .let { if (it != null && it.itemCount >= 2) add(it) }
            // Width/height of at least 2.0 counts, e.g. 4000×2000, and one match is enough.
            albumOf("Panoramas",        items.filter { it.type == MediaType.IMAGE && it.height > 0 && it.width > 0 && it.width.toFloat() / it.height >= 2.0f })
                .let { if (it != null && it.itemCount >= 1) add(it) }
        }

        // Remaining albums — exclude the reserved built-in album names
        val specialNames = setOf(
            "Favorites", "Camera", "Screenshots", "Videos", "Downloads", "GIFs",
            "Recently Added", "Recently Edited", "Large Files", "Portraits", "Panoramas",
        )
        val dynamic = items
            .filterNot { it.album in specialNames }
            .groupBy { it.album }
            .map { (n, list) -> Album(n, list.size, list.firstOrNull()) }
            .sortedWith(AlbumsByItemCountDescending())

        // Built-in albums always come before folder albums.
        downstream.emit(special + dynamic)
    }
}

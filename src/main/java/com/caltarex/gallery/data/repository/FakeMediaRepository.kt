/*
 * Keeps a gallery's media list and user settings in memory and derives every view (grid, albums,
 * favorites, trash, search) by mapping one shared item list. Read methods return flows that redo
 * their filtering and sorting whenever the list changes, and the main grid also reacts to the
 * show-videos setting. Write methods replace the whole list with a changed copy, so collectors see
 * each change. Trash is a flag: items leave the list only through permanentlyDelete or emptyTrash.
 * Settings are separate state flows with plain setters.
 */
package com.caltarex.gallery.data.repository

import android.app.PendingIntent
import com.caltarex.gallery.data.model.Album
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.model.ThemeMode
import com.caltarex.gallery.data.source.DummyMediaDataSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

// In-memory MediaRepository backed by state flows.
class FakeMediaRepository(initialItems: List<MediaItem> = DummyMediaDataSource.dummyMedia) : MediaRepository {

    /**
     * Every media view below is derived from this one list; writes always assign a new list rather
     * than changing items in place.
     */
    private val _mediaItems = MutableStateFlow(initialItems)
    val mediaItems: StateFlow<List<MediaItem>> = _mediaItems.asStateFlow()

    private val _themeMode = MutableStateFlow(ThemeMode.SYSTEM)
    private val _gridColumns = MutableStateFlow(GridColumns.THREE)
    private val _showVideos = MutableStateFlow(true)
    private val _onboardingCompleted = MutableStateFlow(false)
    private val _userName = MutableStateFlow("")

    override fun getMediaItems(filter: MediaFilterType): Flow<List<MediaItem>> {
        // combine emits again when either the items or the show-videos flag change. The video
        // check runs before the filter choice, so with showVideos false and filter VIDEOS the
        // result is always empty.
        return combine(_mediaItems, _showVideos) { items, showVideos ->
            items.filter { !it.isDeleted }
                .filter { item ->
                    if (!showVideos && item.type == MediaType.VIDEO) return@filter false
                    when (filter) {
                        MediaFilterType.ALL -> true
                        MediaFilterType.PHOTOS -> item.type == MediaType.IMAGE
                        MediaFilterType.VIDEOS -> item.type == MediaType.VIDEO
                    }
                }
                .sortedByDescending { it.dateTaken }
        }
    }

    /**
     * Deleted items are not excluded here, so a trashed item is still returned; null appears only
     * once the id is gone from the list.
     */
    override fun getMediaItem(id: String): Flow<MediaItem?> {
        return _mediaItems.map { list ->
            list.find { it.id == id }
        }
    }

    override val albums: Flow<List<Album>> get() {
        return _mediaItems.map { list ->
            val activeItems = list.filter { !it.isDeleted }
            val albums = mutableListOf<Album>()

            // Order: Favorites -> Videos -> albums grouped by name
            val favorites = activeItems.filter { it.isFavorite }
            if (favorites.isNotEmpty()) {
                // The cover is the newest item by dateTaken; the isNotEmpty guard means it is
                // never null here.
                albums.add(Album("Favorites", favorites.size, favorites.maxByOrNull { it.dateTaken }))
            }

            val videos = activeItems.filter { it.type == MediaType.VIDEO }
            if (videos.isNotEmpty()) {
                albums.add(Album("Videos", videos.size, videos.maxByOrNull { it.dateTaken }))
            }

            // groupBy is case-sensitive, but an album is added only if no earlier entry matches
            // its name ignoring case. Since groups are sorted largest first, of "Camera" (5 items)
            // and "camera" (2 items) only "Camera" is kept. A real album named "Videos" or
            // "Favorites" is hidden behind the entry built above.
            activeItems.groupBy { it.album }
                .map { (albumName, items) ->
                    Album(
                        name = albumName,
                        itemCount = items.size,
                        coverMedia = items.maxByOrNull { it.dateTaken }
                    )
                }
                .sortedByDescending { it.itemCount }
                .forEach { album ->
                    if (albums.none { it.name.equals(album.name, ignoreCase = true) }) {
                        albums.add(album)
                    }
                }
            albums
        }
    }

    override fun getAlbumMedia(albumName: String, filter: MediaFilterType): Flow<List<MediaItem>> {
        return _mediaItems.map { list ->
            val activeItems = list.filter { !it.isDeleted }

            // Names are checked in this order, so an album whose name matches "Favorites",
            // "Videos" or "Recently Added" gets that special set instead of its own items.
            // "Recently Added" returns all active items.
            val baseItems = when {
                albumName.equals("Favorites", ignoreCase = true) -> activeItems.filter { it.isFavorite }
                albumName.equals("Videos", ignoreCase = true) -> activeItems.filter { it.type == MediaType.VIDEO }
                albumName.equals("Recently Added", ignoreCase = true) -> activeItems.sortedByDescending { it.dateTaken }
                else -> activeItems.filter { it.album.equals(albumName, ignoreCase = true) }
            }

            // Unlike getMediaItems, the show-videos setting is not applied here.
            baseItems.filter { item ->
                when (filter) {
                    MediaFilterType.ALL -> true
                    MediaFilterType.PHOTOS -> item.type == MediaType.IMAGE
                    MediaFilterType.VIDEOS -> item.type == MediaType.VIDEO
                }
            }.sortedByDescending { it.dateTaken }
        }
    }

    override val favorites: Flow<List<MediaItem>> get() {
        return _mediaItems.map { list ->
            list.filter { !it.isDeleted && it.isFavorite }
                .sortedByDescending { it.dateTaken }
        }
    }

    override val trash: Flow<List<MediaItem>> get() {
        return _mediaItems.map { list ->
            list.filter { it.isDeleted }
                .sortedByDescending { it.dateTaken }
        }
    }

    override fun searchMedia(query: String): Flow<List<MediaItem>> {
        return _mediaItems.map { list ->
            val searchQuery = query.trim().lowercase()
            if (searchQuery.isEmpty()) return@map emptyList()

            // The keyword cases need the whole query to match exactly. "video" returns every video
            // plus substring hits, while "videos" falls back to substring matching only.
            list.filter { !it.isDeleted }
                .filter { item ->
                    item.filename.lowercase().contains(searchQuery) ||
                            item.album.lowercase().contains(searchQuery) ||
                            item.title.lowercase().contains(searchQuery) ||
                            item.formattedDate().lowercase().contains(searchQuery) ||
                            item.fileExtension().lowercase().contains(searchQuery) ||
                            ((searchQuery == "video") && item.type == MediaType.VIDEO) ||
                            ((searchQuery == "photo") && item.type == MediaType.IMAGE) ||
                            ((searchQuery == "image") && item.type == MediaType.IMAGE) ||
                            ((searchQuery == "favorite") && item.isFavorite)
                }
                .sortedByDescending { it.dateTaken }
        }
    }

    override suspend fun toggleFavorite(id: String) {
        // If no id matches, map produces an equal list; StateFlow skips equal values, so
        // collectors get no new emission.
        _mediaItems.value = _mediaItems.value.map {
            if (it.id == id) it.copy(isFavorite = !it.isFavorite) else it
        }
    }

    /**
     * Sets the flag rather than flipping it, so a mixed selection ends up all the same state.
     */
    override suspend fun toggleFavorites(ids: Set<String>, makeFavorite: Boolean) {
        _mediaItems.value = _mediaItems.value.map {
            if (ids.contains(it.id)) it.copy(isFavorite = makeFavorite) else it
        }
    }

    override suspend fun moveToTrash(ids: Set<String>) {
        _mediaItems.value = _mediaItems.value.map {
            if (ids.contains(it.id)) it.copy(isDeleted = true) else it
        }
    }

    override suspend fun restoreFromTrash(ids: Set<String>) {
        _mediaItems.value = _mediaItems.value.map {
            if (ids.contains(it.id)) it.copy(isDeleted = false) else it
        }
    }

    /**
     * Removes matching items whether or not they were in trash; unknown ids are ignored.
     */
    override suspend fun permanentlyDelete(ids: Set<String>) {
        _mediaItems.value = _mediaItems.value.filter { it.id !in ids }
    }

    override suspend fun emptyTrash() {
        // Keeps only items not marked deleted, so everything in trash is dropped at once.
        _mediaItems.value = _mediaItems.value.filter { !it.isDeleted }
    }

    /**
     * Starts at SYSTEM; like the other settings, setting an equal value emits nothing new.
     */
    override val themeMode: Flow<ThemeMode> = _themeMode
    override suspend fun setThemeMode(mode: ThemeMode) {
        _themeMode.value = mode
    }

    override val gridColumns: Flow<GridColumns> = _gridColumns
    override suspend fun setGridColumns(columns: GridColumns) {
        _gridColumns.value = columns
    }

    override val showVideos: Flow<Boolean> = _showVideos
    override suspend fun setShowVideos(show: Boolean) {
        _showVideos.value = show
    }

    override fun getIsOnboardingCompleted(): Flow<Boolean> = _onboardingCompleted
    override suspend fun setOnboardingCompleted(completed: Boolean) {
        _onboardingCompleted.value = completed
    }

    override val userName: Flow<String> = _userName
    override suspend fun setUserName(name: String) {
        _userName.value = name
    }

    /**
     * Does nothing, because the list lives only in memory.
     */
    override fun refreshMedia() {}
    /**
     * Always returns null, so no delete-confirmation intent is ever produced.
     */
    override fun createDeletePendingIntent(ids: Set<String>): PendingIntent? = null
}

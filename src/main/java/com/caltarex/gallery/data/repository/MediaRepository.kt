/*
 * Defines the gallery's data access: media and album queries as flows, user settings as flows with
 * suspend setters, and suspend actions for favorites, trash and deletion. Implementations supply
 * the raw streams. The default methods add vault exclusion on top by combining a media flow with a
 * flow of vault ids. Their results re-emit whenever either source changes, once both have emitted
 * at least once.
 */
package com.caltarex.gallery.data.repository

import android.app.PendingIntent
import com.caltarex.gallery.data.model.Album
import com.caltarex.gallery.data.model.DateSection
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.ThemeMode
import com.caltarex.gallery.util.TimelineHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

interface MediaRepository {
    /**
     * Both queries default to MediaFilterType.ALL, so a caller that passes no filter gets every
     * type.
     */
    fun getMediaItems(filter: MediaFilterType = MediaFilterType.ALL): Flow<List<MediaItem>>
    fun getAlbumMedia(albumName: String, filter: MediaFilterType = MediaFilterType.ALL): Flow<List<MediaItem>>

    /**
     * This overload returns raw matches; the overload taking vault ids wraps it and drops the
     * vaulted items.
     */
    fun searchMedia(query: String): Flow<List<MediaItem>>

    /** The timeline: the filtered items newest first, without the items in the vault. */
    fun getMediaSortedByDateDesc(filter: MediaFilterType, vaultMediaIds: Flow<Set<String>>): Flow<List<MediaItem>> =
        combine(getMediaItems(filter), vaultMediaIds) { items, vault ->
            items.filter { it.id !in vault }.sortedWith(DateTakenDescendingComparator())
        }

    /**
     * Only delegates to TimelineHelper, so every implementation shares one grouping unless it
     * overrides this.
     */
    fun groupMediaByDate(items: List<MediaItem>): List<DateSection> = TimelineHelper.groupMediaByDate(items)

    /** Search results without the items in the vault. */
    fun searchMedia(query: String, vaultMediaIds: Flow<Set<String>>): Flow<List<MediaItem>> =
        combine(searchMedia(query), vaultMediaIds) { items, vault -> items.filter { it.id !in vault } }
    val trash: Flow<List<MediaItem>>
    fun getMediaItem(id: String): Flow<MediaItem?>
    val albums: Flow<List<Album>>
    val favorites: Flow<List<MediaItem>>

    val themeMode: Flow<ThemeMode>
    val gridColumns: Flow<GridColumns>
    val showVideos: Flow<Boolean>
    val userName: Flow<String>
    fun getIsOnboardingCompleted(): Flow<Boolean>
    suspend fun setThemeMode(mode: ThemeMode)
    suspend fun setGridColumns(columns: GridColumns)
    suspend fun setShowVideos(show: Boolean)
    suspend fun setUserName(name: String)
    suspend fun setOnboardingCompleted(completed: Boolean)

    fun refreshMedia()
    suspend fun toggleFavorite(id: String)
    suspend fun toggleFavorites(ids: Set<String>, makeFavorite: Boolean)
    suspend fun moveToTrash(ids: Set<String>)
    suspend fun restoreFromTrash(ids: Set<String>)
    suspend fun permanentlyDelete(ids: Set<String>)
    suspend fun emptyTrash()
    /**
     * The result is nullable, so callers must handle getting no intent back.
     */
    fun createDeletePendingIntent(ids: Set<String>): PendingIntent?
}

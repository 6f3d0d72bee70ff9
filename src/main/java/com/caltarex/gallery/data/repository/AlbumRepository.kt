/*
 * Keeps user-created albums as one JSON array string held by UserPreferencesRepository, and
 * exposes them as a flow that re-parses that string on every emission. Each mutating method takes
 * one snapshot with first(), builds a changed copy of the list, serializes the whole list and
 * writes it back, so every edit replaces the full stored string. parseCustomAlbums and
 * serializeCustomAlbums are the two halves of that round trip, and the field names they use must
 * stay in step.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.CustomAlbum
import com.caltarex.gallery.data.model.MediaItem
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONObject

class AlbumRepository(private val preferencesRepository: UserPreferencesRepository) {

    /** Stream of all user-created custom albums. */
    val customAlbums: Flow<List<CustomAlbum>> = preferencesRepository.customAlbumsJson.map { json ->
        parseCustomAlbums(json)
    }

    /**
     * Create a new custom album.
     * @param name Display name
     * @param initialMediaIds Optional list of media IDs to seed
     * @return The newly created album
     */
    suspend fun createCustomAlbum(
        name: String,
        initialMediaIds: List<String> = emptyList(),
        coverUri: String? = null
    ): CustomAlbum {
        // Takes a single snapshot of the current albums; the new album is then inserted at index
        // 0, so the stored list runs newest first.
        val currentList = customAlbums.first().toMutableList()
        val newAlbum = CustomAlbum(
            id = UUID.randomUUID().toString(),
            name = name.trim().ifBlank { "New Album" },
            coverUri = coverUri,
            mediaIds = initialMediaIds.distinct(),
            createdAt = System.currentTimeMillis()
        )
        currentList.add(0, newAlbum) // newest first
        preferencesRepository.setCustomAlbumsJson(serializeCustomAlbums(currentList))
        return newAlbum
    }

    /** Rename an existing custom album. */
    suspend fun renameCustomAlbum(albumId: String, newName: String) {
        // An albumId that matches nothing leaves every album unchanged, but the list is still
        // written back.
        val updated = customAlbums.first().map {
            if (it.id == albumId) it.copy(name = newName.trim()) else it
        }
        preferencesRepository.setCustomAlbumsJson(serializeCustomAlbums(updated))
    }

    /** Delete a custom album by ID. */
    suspend fun deleteCustomAlbum(albumId: String) {
        val updated = customAlbums.first().filter { it.id != albumId }
        preferencesRepository.setCustomAlbumsJson(serializeCustomAlbums(updated))
    }

    /** Set or clear a custom album's cover URI. */
    suspend fun setAlbumCover(albumId: String, coverUri: String?) {
        val updated = customAlbums.first().map {
            if (it.id == albumId) it.copy(coverUri = coverUri) else it
        }
        preferencesRepository.setCustomAlbumsJson(serializeCustomAlbums(updated))
    }

    /** Add media items to an existing custom album. Auto-sets first mediaId as cover if none. */
    suspend fun addMediaToAlbum(albumId: String, mediaIds: List<String>) {
        val updated = customAlbums.first().map { album ->
            if (album.id == albumId) {
                // Existing ids keep their positions, new ids are appended and repeats are dropped,
                // e.g. [a, b] plus [b, c] gives [a, b, c].
                val newIds = (album.mediaIds + mediaIds).distinct()
                // A cover is only filled in when none is set; if the merged list is empty the
                // cover stays null.
                val newCover = album.coverUri ?: newIds.firstOrNull()
                album.copy(mediaIds = newIds, coverUri = newCover)
            } else {
                album
            }
        }
        preferencesRepository.setCustomAlbumsJson(serializeCustomAlbums(updated))
    }

    /** Remove media items from a custom album. Updates cover if affected. */
    suspend fun removeMediaFromAlbum(albumId: String, mediaIds: List<String>) {
        val removeSet = mediaIds.toSet()
        val updated = customAlbums.first().map { album ->
            if (album.id == albumId) {
                val newIds = album.mediaIds.filter { it !in removeSet }
                // If the current cover is among the removed ids, the first remaining id takes its
                // place, or null once the album is empty, e.g. ids [a, b, c] with cover b,
                // removing [b] gives [a, c] with cover a.
                val newCover = if (album.coverUri in removeSet) {
                    newIds.firstOrNull()
                } else {
                    album.coverUri
                }
                album.copy(mediaIds = newIds, coverUri = newCover)
            } else {
                album
            }
        }
        preferencesRepository.setCustomAlbumsJson(serializeCustomAlbums(updated))
    }

    /** Reorder media IDs in a custom album. */
    suspend fun reorderCustomAlbumMedia(albumId: String, reorderedMediaIds: List<String>) {
        val updated = customAlbums.first().map { album ->
            if (album.id == albumId) {
                // The given list is stored exactly as passed, with no deduplication or comparison
                // against the album's existing ids.
                album.copy(mediaIds = reorderedMediaIds)
            } else {
                album
            }
        }
        preferencesRepository.setCustomAlbumsJson(serializeCustomAlbums(updated))
    }

    /** Reorder the custom albums list. */
    suspend fun reorderCustomAlbums(reorderedAlbumIds: List<String>) {
        val albumsMap = customAlbums.first().associateBy { it.id }
        // Ids that match no album are dropped.
        val reordered = reorderedAlbumIds.mapNotNull { albumsMap[it] }
        // Albums not named in the new order keep their relative order and go to the end, e.g.
        // albums [A, B, C] with order [C, X] give [C, A, B].
        val missing = customAlbums.first().filter { it.id !in reorderedAlbumIds }
        val updatedList = reordered + missing
        preferencesRepository.setCustomAlbumsJson(serializeCustomAlbums(updatedList))
    }

    /** Resolve actual [MediaItem]s for a given custom album, in the order of [allMedia]. */
    fun getMediaForCustomAlbum(album: CustomAlbum, allMedia: List<MediaItem>): List<MediaItem> {
        // The result follows allMedia's order, not the album's stored order, and ids with no
        // matching MediaItem are skipped.
        val mediaSet = album.mediaIds.toSet()
        return allMedia.filter { it.id in mediaSet }
    }

    // ── Serialization helpers ──

    private fun parseCustomAlbums(json: String): List<CustomAlbum> {
        // A blank string or the literal "[]" returns an empty list without invoking the JSON
        // parser.
        if (json.isBlank() || json == "[]") return emptyList()
        val result = mutableListOf<CustomAlbum>()
        try {
            val arr = org.json.JSONArray(json)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                result.add(
                    CustomAlbum(
                        id = obj.optString("id", UUID.randomUUID().toString()),
                        name = obj.optString("name", "Untitled"),
                        coverUri = if (obj.has("coverUri") && !obj.isNull("coverUri"))
                            obj.getString("coverUri") else null,
                        createdAt = obj.optLong("createdAt", System.currentTimeMillis()),
                        mediaIds = buildList {
                            if (obj.has("mediaIds")) {
                                val mediaIdsArray = obj.getJSONArray("mediaIds")
                                for (j in 0 until mediaIdsArray.length()) {
                                    add(mediaIdsArray.getString(j))
                                }
                            }
                        }
                    )
                )
            }
        } catch (e: Exception) {
            // On any parse error, albums added before the failure are kept and the rest are
            // dropped.
            e.printStackTrace()
        }
        return result
    }

    private fun serializeCustomAlbums(albums: List<CustomAlbum>): String {
        val arr = org.json.JSONArray()
        for (album in albums) {
            val obj = JSONObject().apply {
                put("id", album.id)
                put("name", album.name)
                // JSONObject.NULL writes an explicit JSON null, which parseCustomAlbums' isNull
                // check turns back into a null coverUri.
                put("coverUri", album.coverUri ?: JSONObject.NULL)
                put("createdAt", album.createdAt)
                put("mediaIds", org.json.JSONArray().apply {
                    album.mediaIds.forEach { put(it) }
                })
            }
            arr.put(obj)
        }
        return arr.toString()
    }
}

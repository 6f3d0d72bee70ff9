/*
 * Keeps user-defined people groups as a JSON array in preferences and turns them into PersonGroup
 * lists matched against the media passed in. Reading goes through getPeopleGroups. It maps the
 * preference flow, so every new JSON value re-resolves each saved person's media ids against
 * allMedia. When nothing is saved, it builds groups from portrait-like images instead. Every
 * mutating method uses the same cycle: take the current JSON once with first(), parse it into
 * StoredPerson records, transform the list, then serialize and write the whole array back.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.model.PersonGroup
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

class PeopleRepository(
    private val preferencesRepository: UserPreferencesRepository
) {

    /**
     * Persisted shape of one person. mediaIds may name items that are no longer in the media list;
     * those ids are kept but are not counted when groups are resolved.
     */
    private data class StoredPerson(
        val id: String,
        val name: String,
        val coverMediaId: String?,
        val mediaIds: List<String>,
        val isCustomNamed: Boolean,
        val createdAt: Long
    )

    val customPeopleJson: Flow<String> = preferencesRepository.peopleGroupsJson

    fun getPeople(allMedia: List<MediaItem>): Flow<List<PersonGroup>> = getPeopleGroups(allMedia)

    /**
     * photoCount counts only ids found in allMedia, while mediaIds passes on every stored id. For
     * example, a person stored with [a, b, c] whose c is gone shows photoCount 2 with three
     * mediaIds.
     */
    fun getPeopleGroups(allMedia: List<MediaItem>): Flow<List<PersonGroup>> {
        return preferencesRepository.peopleGroupsJson.map { json ->
            val custom = parseCustomPeople(json)
            val indexed = allMedia.associateBy { it.id }
            val groups = mutableListOf<PersonGroup>()
            val usedMediaIds = mutableSetOf<String>()

            custom.forEach { stored ->
                val personMedia = stored.mediaIds.mapNotNull { indexed[it] }
                // If a stored cover id no longer resolves, the cover falls back to the first
                // resolved item, or null if none resolve.
                val coverItem = stored.coverMediaId?.let { indexed[it] } ?: personMedia.firstOrNull()

                groups.add(
                    PersonGroup(
                        id = stored.id,
                        name = stored.name,
                        coverItem = coverItem,
                        photoCount = personMedia.size,
                        mediaIds = stored.mediaIds,
                        isCustomNamed = stored.isCustomNamed,
                        createdAt = stored.createdAt
                    )
                )
                usedMediaIds.addAll(stored.mediaIds)
            }

            // With no saved people, seed portrait-like clusters from device photos.
            if (custom.isEmpty() && allMedia.isNotEmpty()) {
                // Auto groups exist only while the saved list is empty, so they disappear as soon
                // as any person is created.
                val autoGroups = generateLocalAutoClusters(allMedia)
                groups.addAll(autoGroups)
            }

            groups
        }
    }

    suspend fun createPerson(
        name: String,
        initialMediaIds: List<String> = emptyList(),
        coverMediaId: String? = null
    ): PersonGroup {
        val current = parseCustomPeople(preferencesRepository.peopleGroupsJson.first()).toMutableList()
        // A blank name is numbered from the count before insertion, so with two saved people it
        // becomes "Person 3".
        val trimmed = name.trim().ifBlank { "Person ${current.size + 1}" }
        val created = StoredPerson(
            id = UUID.randomUUID().toString(),
            name = trimmed,
            coverMediaId = coverMediaId ?: initialMediaIds.firstOrNull(),
            mediaIds = initialMediaIds.distinct(),
            isCustomNamed = true,
            createdAt = System.currentTimeMillis()
        )
        // The new person is inserted at index 0, so it comes first in later emissions.
        current.add(0, created)
        preferencesRepository.setPeopleGroupsJson(serializeCustomPeople(current))
        // coverItem stays null here because this method has no media list to resolve against; the
        // flow's next emission supplies it.
        return PersonGroup(
            id = created.id,
            name = created.name,
            coverItem = null,
            photoCount = created.mediaIds.size,
            mediaIds = created.mediaIds,
            isCustomNamed = true,
            createdAt = created.createdAt
        )
    }

    suspend fun renamePerson(personId: String, newName: String) {
        val updated = parseCustomPeople(preferencesRepository.peopleGroupsJson.first()).map {
            // The name is only trimmed. An unknown personId leaves every entry unchanged, but the
            // list is still rewritten.
            if (it.id == personId) it.copy(name = newName.trim(), isCustomNamed = true) else it
        }
        preferencesRepository.setPeopleGroupsJson(serializeCustomPeople(updated))
    }

    suspend fun deletePerson(personId: String) {
        val updated = parseCustomPeople(preferencesRepository.peopleGroupsJson.first())
            .filterNot { it.id == personId }
        preferencesRepository.setPeopleGroupsJson(serializeCustomPeople(updated))
    }

    /**
     * The cover id is stored without checking that it appears in the person's mediaIds.
     */
    suspend fun setPersonCover(personId: String, mediaId: String) {
        val updated = parseCustomPeople(preferencesRepository.peopleGroupsJson.first()).map {
            if (it.id == personId) it.copy(coverMediaId = mediaId) else it
        }
        preferencesRepository.setPeopleGroupsJson(serializeCustomPeople(updated))
    }

    suspend fun addMediaToPerson(personId: String, mediaIds: List<String>) {
        val updated = parseCustomPeople(preferencesRepository.peopleGroupsJson.first()).map {
            if (it.id != personId) return@map it
            // Existing order is kept and new ids are appended without duplicates: [a, b] plus [b,
            // c] gives [a, b, c]. A cover is filled in only when none was set.
            val merged = (it.mediaIds + mediaIds).distinct()
            it.copy(
                mediaIds = merged,
                coverMediaId = it.coverMediaId ?: merged.firstOrNull()
            )
        }
        preferencesRepository.setPeopleGroupsJson(serializeCustomPeople(updated))
    }

    suspend fun removeMediaFromPerson(personId: String, mediaIds: List<String>) {
        val removeSet = mediaIds.toSet()
        val updated = parseCustomPeople(preferencesRepository.peopleGroupsJson.first()).map {
            if (it.id != personId) return@map it
            val newIds = it.mediaIds.filter { id -> id !in removeSet }
            // The cover changes only if it was removed; it then becomes the first remaining id, or
            // null when the person is left empty.
            val newCover = if (it.coverMediaId in removeSet) newIds.firstOrNull() else it.coverMediaId
            it.copy(mediaIds = newIds, coverMediaId = newCover)
        }
        preferencesRepository.setPeopleGroupsJson(serializeCustomPeople(updated))
    }

    private fun generateLocalAutoClusters(allMedia: List<MediaItem>): List<PersonGroup> {
        val photos = allMedia.filter { it.type == MediaType.IMAGE }
        if (photos.isEmpty()) return emptyList()

        // An image is portrait-like if it matches a keyword in the filename or album, or if
        // height/width is at least 1.25. A 1000x1250 image qualifies and 1000x1200 does not; zero
        // dimensions are excluded before dividing.
        val faceLike = photos.filter {
            val f = it.filename.lowercase()
            val a = it.album.lowercase()
            f.contains("selfie") ||
                f.contains("portrait") ||
                f.contains("front") ||
                a.contains("selfie") ||
                a.contains("portrait") ||
                (it.height > 0 && it.width > 0 && it.height.toFloat() / it.width >= 1.25f)
        }

        // Without portrait-like photos, all photos form a single group.
        if (faceLike.isEmpty()) {
            return listOf(
                PersonGroup(
                    id = "auto_person_1",
                    name = "Person 1",
                    coverItem = photos.first(),
                    photoCount = photos.size,
                    mediaIds = photos.map { it.id },
                    isCustomNamed = false
                )
            )
        }

        val buckets = when {
            faceLike.size >= 12 -> 3
            faceLike.size >= 6 -> 2
            else -> 1
        }
        // Integer division can leave a remainder chunk. For example, 13 items in 3 buckets gives
        // chunkSize 4 and chunks of 4, 4, 4 and 1, so there can be one more group than buckets.
        val chunkSize = (faceLike.size / buckets).coerceAtLeast(1)
        val chunks = faceLike.chunked(chunkSize)

        val names = listOf("Person 1", "Person 2", "Person 3", "Person 4", "Person 5")
        // At most four chunks can arise from the bucket sizes above, so take(5) never drops one.
        // Ids are positional, so they shift whenever the photo set changes.
        return chunks.take(names.size).mapIndexed { index, chunk ->
            PersonGroup(
                id = "auto_person_${index + 1}",
                name = names[index],
                coverItem = chunk.first(),
                photoCount = chunk.size,
                mediaIds = chunk.map { it.id },
                isCustomNamed = false
            )
        }
    }

    private fun parseCustomPeople(json: String): List<StoredPerson> {
        // Blank or literal empty-array JSON returns early without touching the parser.
        if (json.isBlank() || json == "[]") return emptyList()
        val result = mutableListOf<StoredPerson>()
        // A parse error ends the loop. Entries parsed before the failing one are returned and the
        // rest are left out, so the next mutation writes back only what was read.
        try {
            val array = JSONArray(json)
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                // A missing id gets a fresh random UUID on every parse, so that entry's id differs
                // between reads until a write stores one.
                val id = obj.optString("id", UUID.randomUUID().toString())
                val name = obj.optString("name", "Person")
                // An explicit JSON null is treated the same as an absent key, which matches how
                // serializeCustomPeople writes a missing cover.
                val coverId = if (obj.has("coverMediaId") && !obj.isNull("coverMediaId")) obj.getString("coverMediaId") else null
                val isCustomNamed = obj.optBoolean("isCustomNamed", true)
                // A missing createdAt defaults to the time of parsing, so it also changes on each
                // read until it is stored.
                val createdAt = obj.optLong("createdAt", System.currentTimeMillis())
                val ids = mutableListOf<String>()
                if (obj.has("mediaIds")) {
                    val ja = obj.getJSONArray("mediaIds")
                    for (j in 0 until ja.length()) ids.add(ja.getString(j))
                }
                result.add(
                    StoredPerson(
                        id = id,
                        name = name,
                        coverMediaId = coverId,
                        mediaIds = ids,
                        isCustomNamed = isCustomNamed,
                        createdAt = createdAt
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    private fun serializeCustomPeople(people: List<StoredPerson>): String {
        val array = JSONArray()
        people.forEach { person ->
            val obj = JSONObject()
            obj.put("id", person.id)
            obj.put("name", person.name)
            // JSONObject.NULL writes an explicit null so the key is always present.
            obj.put("coverMediaId", person.coverMediaId ?: JSONObject.NULL)
            obj.put("isCustomNamed", person.isCustomNamed)
            obj.put("createdAt", person.createdAt)
            val ja = JSONArray()
            person.mediaIds.forEach { ja.put(it) }
            obj.put("mediaIds", ja)
            array.put(obj)
        }
        return array.toString()
    }
}

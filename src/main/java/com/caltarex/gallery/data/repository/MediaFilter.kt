package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType

/**
 * Applies the user's preferences to the raw media list before emitting to the UI.
 *
 * Also re-applies persisted user state — favorites and trash — by item id.
 */
internal fun filterMedia(
    raw: List<MediaItem>,
    favIds: Set<String>,
    trashIds: Set<String>,
    showVideos: Boolean,
): List<MediaItem> {
    // When showVideos is false, only IMAGE items remain, so any other type is dropped too.
    return raw
        .filter { item -> showVideos || item.type == MediaType.IMAGE }
        .map { item ->
            val fav = item.id in favIds
            val del = item.id in trashIds
            // The persisted id sets override item flags both ways: an id missing from a set clears
            // that flag. Unchanged items keep their instance.
            if (item.isFavorite != fav || item.isDeleted != del) {
                item.copy(isFavorite = fav, isDeleted = del)
            } else {
                item
            }
        }
}

/*
 * Adds or removes the given photo IDs in the stored favorites set during a preferences edit,
 * leaving every other stored ID unchanged.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.FAVORITE_IDS

internal suspend fun editFavorites(
    preferences: MutablePreferences,
    isFavorite: Boolean,
    photoIds: Set<String>
) {
    // Edits a copy of the stored set, and a missing key starts empty; as a set, re-adding or
    // removing an absent ID does nothing.
    val current = preferences[FAVORITE_IDS]?.toMutableSet() ?: mutableSetOf()
    if (isFavorite) {
        current.addAll(photoIds)
    } else {
        current.removeAll(photoIds)
    }
    preferences[FAVORITE_IDS] = current
}

package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Removes [ids] from the trash set.
 * Must be called inside [androidx.datastore.preferences.core.edit].
 */
suspend fun MutablePreferences.removeIdsFromTrash(ids: Set<String>) {
    // Edits a copy; IDs not in trash are ignored, and an absent key becomes empty.
    val current = this[UserPreferencesRepository.PreferencesKeys.TRASH_IDS]?.toMutableSet() ?: mutableSetOf()
    current.removeAll(ids)
    this[UserPreferencesRepository.PreferencesKeys.TRASH_IDS] = current
}

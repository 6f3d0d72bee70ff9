package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Adds the given IDs to the trash set.
 * Must be called inside [androidx.datastore.preferences.core.edit].
 */
suspend fun MutablePreferences.addIdsToTrash(ids: Set<String>) {
    // Edits a copy of the stored set, starting empty when the key is absent; duplicate IDs
    // collapse.
    val current = this[UserPreferencesRepository.PreferencesKeys.TRASH_IDS]?.toMutableSet() ?: mutableSetOf()
    current.addAll(ids)
    this[UserPreferencesRepository.PreferencesKeys.TRASH_IDS] = current
}

/*
 * Removes each given id from the stored trash id set and writes the smaller set back.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun applyRestoreFromTrash(preferences: MutablePreferences, ids: Set<String>) {
    // Starts from a copy of the stored set, or an empty set when the key is absent; ids not in it
    // are skipped.
    val current = (preferences[PreferencesKeys.TRASH_IDS] ?: emptySet()).toMutableSet()
    ids.forEach { current.remove(it) }
    preferences[PreferencesKeys.TRASH_IDS] = current
}

/*
 * Merges the given IDs into the vault media-ID string set during a DataStore preferences edit.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun addToVaultEdit(
    ids: Set<String>,
    preferences: MutablePreferences
) {
    // An absent key starts from an empty set.
    val current = preferences[UserPreferencesRepository.PreferencesKeys.VAULT_MEDIA_IDS]
            ?.toMutableSet() ?: mutableSetOf()
    current.addAll(ids)
    preferences[UserPreferencesRepository.PreferencesKeys.VAULT_MEDIA_IDS] = current
}

package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Removes [ids] from the vault set.
 * Must be called inside [androidx.datastore.preferences.core.edit].
 */
suspend fun MutablePreferences.removeIdsFromVault(ids: Set<String>) {
    val current = this[UserPreferencesRepository.PreferencesKeys.VAULT_MEDIA_IDS]?.toMutableSet() ?: mutableSetOf()
    current.removeAll(ids)
    // The set is always written back, so the key exists afterward even if nothing was removed.
    this[UserPreferencesRepository.PreferencesKeys.VAULT_MEDIA_IDS] = current
}

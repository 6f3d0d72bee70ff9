/*
 * Saves vault media IDs in edited preferences.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun MutablePreferences.setVaultMediaIds(ids: Set<String>) {
    // Replaces the stored set whole; IDs left out are dropped.
    this[PreferencesKeys.VAULT_MEDIA_IDS] = ids
}

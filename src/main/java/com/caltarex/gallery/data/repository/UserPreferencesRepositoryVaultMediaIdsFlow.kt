/*
 * Maps each preferences snapshot to the vault media ID set.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A missing key yields an empty set, never null.
 */
internal fun Flow<Preferences>.vaultMediaIdsFlow(): Flow<Set<String>> = map { preferences ->
    preferences[PreferencesKeys.VAULT_MEDIA_IDS] ?: emptySet()
}

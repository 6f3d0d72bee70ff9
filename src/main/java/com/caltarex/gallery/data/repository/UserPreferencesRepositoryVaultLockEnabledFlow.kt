/*
 * Maps each preferences snapshot to the vault-lock flag.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * An absent key yields true, so the lock stays enabled until false is stored.
 */
internal fun Flow<Preferences>.vaultLockEnabledFlow(): Flow<Boolean> = map { preferences ->
    preferences[PreferencesKeys.VAULT_LOCK_ENABLED] ?: true
}

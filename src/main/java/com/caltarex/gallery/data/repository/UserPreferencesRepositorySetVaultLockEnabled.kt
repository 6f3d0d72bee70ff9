/*
 * Saves the vault-lock switch in edited preferences.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun MutablePreferences.setVaultLockEnabled(enabled: Boolean) {
    // Only a stored false disables it, since vaultLockEnabledFlow treats a missing key as enabled.
    this[PreferencesKeys.VAULT_LOCK_ENABLED] = enabled
}

/*
 * Writes the charging-only backup flag into the given mutable preferences, overwriting any earlier
 * value held under that key.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun applySetBackupChargingOnly(preferences: MutablePreferences, chargingOnly: Boolean) {
    preferences[PreferencesKeys.BACKUP_CHARGING_ONLY] = chargingOnly
}

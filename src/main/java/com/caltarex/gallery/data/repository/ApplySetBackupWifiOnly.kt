/*
 * Writes the Wi-Fi-only backup flag into the given mutable preferences, overwriting whatever value
 * that key held before.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun applySetBackupWifiOnly(preferences: MutablePreferences, wifiOnly: Boolean) {
    preferences[PreferencesKeys.BACKUP_WIFI_ONLY] = wifiOnly
}

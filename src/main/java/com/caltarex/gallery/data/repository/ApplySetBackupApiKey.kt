/*
 * Stores the backup API key in the given preferences edit, with leading and trailing whitespace
 * trimmed off first.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun applySetBackupApiKey(preferences: MutablePreferences, key: String) {
    preferences[PreferencesKeys.BACKUP_API_KEY] = key.trim()
}

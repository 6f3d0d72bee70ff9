/*
 * Writes the given timestamp as the last backup time into a preferences edit, replacing any
 * earlier value.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.LAST_BACKUP_TIME

internal suspend fun editLastBackupTime(
    preferences: MutablePreferences,
    timestamp: Long
) {
    preferences[LAST_BACKUP_TIME] = timestamp
}

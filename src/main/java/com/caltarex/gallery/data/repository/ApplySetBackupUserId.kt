/*
 * Stores the backup user id in the given preferences edit, so an all-whitespace input is saved as
 * empty.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun applySetBackupUserId(preferences: MutablePreferences, userId: String) {
    preferences[PreferencesKeys.BACKUP_USER_ID] = userId.trim()
}

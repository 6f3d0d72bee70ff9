/*
 * Saves the backup user ID, device ID and device token together in one preferences edit.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.BACKUP_USER_ID
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.DEVICE_ID
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.DEVICE_TOKEN

internal suspend fun editRegisteredUserAndDevice(
    preferences: MutablePreferences,
    userId: String,
    deviceId: String,
    deviceToken: String
) {
    // Each value has surrounding whitespace trimmed before it is stored, so an input of only
    // spaces is saved as an empty string.
    preferences[BACKUP_USER_ID] = userId.trim()
    preferences[DEVICE_ID] = deviceId.trim()
    preferences[DEVICE_TOKEN] = deviceToken.trim()
}

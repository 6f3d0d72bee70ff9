/*
 * Stores the device token in the given preferences edit, with leading and trailing whitespace
 * trimmed off first.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun applySetDeviceToken(preferences: MutablePreferences, token: String) {
    preferences[PreferencesKeys.DEVICE_TOKEN] = token.trim()
}

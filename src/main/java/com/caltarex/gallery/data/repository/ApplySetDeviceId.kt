/*
 * Stores the device id in the given preferences edit, trimming leading and trailing whitespace
 * first.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun applySetDeviceId(preferences: MutablePreferences, id: String) {
    preferences[PreferencesKeys.DEVICE_ID] = id.trim()
}

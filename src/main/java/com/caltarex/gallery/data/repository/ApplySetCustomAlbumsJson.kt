/*
 * Stores the custom albums JSON string exactly as given in the preferences edit, with no trimming
 * or validation.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun applySetCustomAlbumsJson(preferences: MutablePreferences, json: String) {
    preferences[PreferencesKeys.CUSTOM_ALBUMS_JSON] = json
}

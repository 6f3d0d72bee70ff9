/*
 * Writes the user name into preferences under edit.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun MutablePreferences.setUserName(name: String) {
    // Edge whitespace is removed, so " Ann " is stored as "Ann".
    this[PreferencesKeys.USER_NAME] = name.trim()
}

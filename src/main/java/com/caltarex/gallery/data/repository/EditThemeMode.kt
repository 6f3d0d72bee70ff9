/*
 * Saves the theme mode as the enum constant's name, so reading it back depends on that name
 * matching exactly.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.model.ThemeMode
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.THEME_MODE

internal suspend fun editThemeMode(
    preferences: MutablePreferences,
    themeMode: ThemeMode
) {
    preferences[THEME_MODE] = themeMode.name
}

/*
 * Sets the stored memories flag to the given value within a preferences edit, overwriting any
 * previous setting.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.MEMORIES_ENABLED

internal suspend fun editMemoriesEnabled(
    preferences: MutablePreferences,
    enabled: Boolean
) {
    preferences[MEMORIES_ENABLED] = enabled
}

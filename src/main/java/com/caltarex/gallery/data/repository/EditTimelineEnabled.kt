/*
 * Stores whether the timeline is enabled, replacing any previous boolean under that key within the
 * preferences edit.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.TIMELINE_ENABLED

internal suspend fun editTimelineEnabled(
    preferences: MutablePreferences,
    enabled: Boolean
) {
    preferences[TIMELINE_ENABLED] = enabled
}

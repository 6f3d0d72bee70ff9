/*
 * Sets whether videos are shown, storing the boolean directly under its preferences key in the
 * current edit.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.SHOW_VIDEOS

internal suspend fun editShowVideos(
    preferences: MutablePreferences,
    show: Boolean
) {
    preferences[SHOW_VIDEOS] = show
}

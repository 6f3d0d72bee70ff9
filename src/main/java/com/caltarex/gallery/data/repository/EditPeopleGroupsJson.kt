/*
 * Stores the people groups as a raw JSON string in preferences; the text is saved as given and is
 * not parsed here.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.PEOPLE_GROUPS_JSON

internal suspend fun editPeopleGroupsJson(
    preferences: MutablePreferences,
    json: String
) {
    preferences[PEOPLE_GROUPS_JSON] = json
}

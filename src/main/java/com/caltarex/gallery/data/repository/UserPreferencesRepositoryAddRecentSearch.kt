/*
 * Adds a term to the recent-searches string set during a DataStore preferences edit.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun addRecentSearchEdit(
    trimmed: String,
    preferences: MutablePreferences
) {
    val current = preferences[UserPreferencesRepository.PreferencesKeys.RECENT_SEARCHES]
            ?.toMutableSet() ?: mutableSetOf()
    // A term already stored is not duplicated, and no size cap applies.
    current.add(trimmed)
    preferences[UserPreferencesRepository.PreferencesKeys.RECENT_SEARCHES] = current
}

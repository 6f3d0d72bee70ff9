package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Removes a single [query] from recent searches.
 * Must be called inside [androidx.datastore.preferences.core.edit].
 */
suspend fun MutablePreferences.removeRecentSearchQuery(query: String) {
    val current = this[UserPreferencesRepository.PreferencesKeys.RECENT_SEARCHES]?.toMutableSet() ?: mutableSetOf()
    // Matching is exact and case-sensitive; an unknown query leaves the set unchanged.
    current.remove(query)
    this[UserPreferencesRepository.PreferencesKeys.RECENT_SEARCHES] = current
}

/*
 * Overwrites the recent-searches key with an empty set instead of removing it, so the key stays
 * present.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.collections.emptySet

internal fun MutablePreferences.clearRecentSearches() {
    this[UserPreferencesRepository.PreferencesKeys.RECENT_SEARCHES] = emptySet()
}

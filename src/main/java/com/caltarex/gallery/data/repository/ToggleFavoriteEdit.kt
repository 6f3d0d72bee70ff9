/*
 * Inside a MutablePreferences edit, adds the ID to the stored favorite IDs set if absent, or
 * removes it if present.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal fun toggleFavoriteEdit(
    preferences: MutablePreferences,
    id: String,
) {
    val current =
        preferences[UserPreferencesRepository.PreferencesKeys.FAVORITE_IDS]
            .orEmpty()
            .toMutableSet()
    // With {a, b}, toggling b gives {a} and toggling c gives {a, b, c}.
    if (id in current) {
        current.remove(id)
    } else {
        current.add(id)
    }
    preferences[UserPreferencesRepository.PreferencesKeys.FAVORITE_IDS] = current
}

/*
 * Sets the trash-id key to an empty set, which leaves the key present rather than deleting it.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.collections.emptySet

internal fun MutablePreferences.emptyTrash() {
    this[UserPreferencesRepository.PreferencesKeys.TRASH_IDS] = emptySet()
}

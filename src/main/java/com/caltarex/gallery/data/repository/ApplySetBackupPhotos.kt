/*
 * Writes the photo backup flag into the given mutable preferences, replacing whatever value that
 * key held before.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

internal suspend fun applySetBackupPhotos(preferences: MutablePreferences, enabled: Boolean) {
    preferences[PreferencesKeys.BACKUP_PHOTOS] = enabled
}

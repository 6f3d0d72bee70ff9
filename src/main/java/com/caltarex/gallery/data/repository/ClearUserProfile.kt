/*
 * Clears stored user and device identity by removing the name, backup user, device, token and
 * last-backup keys.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.clearUserProfile() {
    remove(UserPreferencesRepository.PreferencesKeys.USER_NAME)
    remove(UserPreferencesRepository.PreferencesKeys.BACKUP_USER_ID)
    remove(UserPreferencesRepository.PreferencesKeys.DEVICE_ID)
    remove(UserPreferencesRepository.PreferencesKeys.DEVICE_TOKEN)
    remove(UserPreferencesRepository.PreferencesKeys.LAST_BACKUP_TIME)
    // Onboarding is set to an explicit false instead of being removed, so that key stays present
    // after the reset.
    this[UserPreferencesRepository.PreferencesKeys.ONBOARDING_COMPLETED] = false
}

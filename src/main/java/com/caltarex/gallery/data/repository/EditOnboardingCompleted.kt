/*
 * Records within a preferences edit whether onboarding is completed, overwriting the earlier
 * value; passing false clears a recorded completion.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.ONBOARDING_COMPLETED

internal suspend fun editOnboardingCompleted(
    preferences: MutablePreferences,
    completed: Boolean
) {
    preferences[ONBOARDING_COMPLETED] = completed
}

/*
 * Maps each preferences snapshot to the onboarding-completed flag.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * An absent key yields false, so nothing stored means not completed.
 */
internal fun Flow<Preferences>.onboardingCompletedFlow(): Flow<Boolean> = map { preferences ->
    preferences[PreferencesKeys.ONBOARDING_COMPLETED] ?: false
}

package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits empty preferences on [IOException] while reading [UserPreferencesRepository.isOnboardingCompleted];
 * any other error is rethrown.
 */
suspend fun onboardingCompletedOnError(
    collector: FlowCollector<Preferences>,
    throwable: Throwable
) {
    // An unreadable store becomes empty preferences, so every key reads as null and the flow keeps
    // running.
    if (throwable is IOException) {
        collector.emit(emptyPreferences())
    } else {
        throw throwable
    }
}

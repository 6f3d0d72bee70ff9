package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits empty preferences on [IOException] while reading [UserPreferencesRepository.recentSearches];
 * any other error is rethrown.
 */
suspend fun recentSearchesOnError(
    collector: FlowCollector<Preferences>,
    throwable: Throwable
) {
    // On I/O failure the recent-searches key reads as null instead of the exception reaching
    // collectors.
    if (throwable is IOException) {
        collector.emit(emptyPreferences())
    } else {
        throw throwable
    }
}

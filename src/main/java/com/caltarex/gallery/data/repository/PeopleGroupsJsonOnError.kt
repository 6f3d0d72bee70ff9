package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits empty preferences on [IOException] while reading [UserPreferencesRepository.peopleGroupsJson];
 * any other error is rethrown.
 */
suspend fun peopleGroupsJsonOnError(
    collector: FlowCollector<Preferences>,
    throwable: Throwable
) {
    if (throwable is IOException) {
        // With empty preferences the JSON key reads as null, so collectors never see the I/O
        // exception.
        collector.emit(emptyPreferences())
    } else {
        throw throwable
    }
}

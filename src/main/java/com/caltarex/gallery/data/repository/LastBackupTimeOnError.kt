package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits empty preferences on [IOException] while reading [UserPreferencesRepository.lastBackupTime];
 * any other error is rethrown.
 */
suspend fun lastBackupTimeOnError(
    collector: FlowCollector<Preferences>,
    throwable: Throwable
) {
    // Only IOException is recovered; any other throwable, including cancellation, is rethrown and
    // ends the flow.
    if (throwable is IOException) {
        collector.emit(emptyPreferences())
    } else {
        // Rethrowing keeps cancellation and non-I/O errors from being hidden as an empty
        // preference set.
        throw throwable
    }
}

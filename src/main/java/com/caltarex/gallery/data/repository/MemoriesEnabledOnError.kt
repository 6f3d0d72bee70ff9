package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits empty preferences on [IOException] while reading [UserPreferencesRepository.memoriesEnabled];
 * any other error is rethrown.
 */
suspend fun memoriesEnabledOnError(
    collector: FlowCollector<Preferences>,
    throwable: Throwable
) {
    if (throwable is IOException) {
        collector.emit(emptyPreferences())
    } else {
        throw throwable
    }
}

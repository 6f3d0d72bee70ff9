package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps [upstream] and maps [Preferences] to the [Set] of favorite ids.
 * Returns an empty set when the key is absent.
 */
class MappedStringSetFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // An absent key and a stored empty set both emit an empty set.
        upstream.collect { prefs -> collector.emit(prefs[UserPreferencesRepository.PreferencesKeys.FAVORITE_IDS] ?: emptySet()) }
    }
}

/*
 * Reads the SHOW_VIDEOS key from each upstream preferences snapshot and emits it as a Boolean,
 * emitting true when the key is unset.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps [Preferences] to the show-videos flag, defaulting to true. */
class MappedBooleanFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Emits once per snapshot, even if the value is unchanged.
        upstream.collect { prefs -> collector.emit(prefs[UserPreferencesRepository.PreferencesKeys.SHOW_VIDEOS] ?: true) }
    }
}

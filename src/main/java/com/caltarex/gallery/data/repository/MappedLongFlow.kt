package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wraps [upstream] and maps each [Preferences] snapshot to a [Long].
 * Returns [default] when the key is absent.
 */
class MappedLongFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<Long>,
    private val default: Long,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        // Emits once per upstream snapshot, so a change to any other key re-emits the same value;
        // no deduplication happens here.
        upstream.collect { prefs -> collector.emit(prefs[key] ?: default) }
    }
}

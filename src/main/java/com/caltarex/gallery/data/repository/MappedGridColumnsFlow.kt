/*
 * Turns the GRID_COLUMNS name in each upstream preferences snapshot into a GridColumns constant,
 * emitting THREE when the key is unset or names no constant.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import com.caltarex.gallery.data.model.GridColumns
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps [Preferences] to [GridColumns], defaulting to [GridColumns.THREE]. */
class MappedGridColumnsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<GridColumns> {
    override suspend fun collect(collector: FlowCollector<GridColumns>) {
        upstream.collect { prefs ->
            val cols = try {
                prefs[UserPreferencesRepository.PreferencesKeys.GRID_COLUMNS]?.let { GridColumns.valueOf(it) } ?: GridColumns.THREE
            } catch (_: Exception) {
                // valueOf throws IllegalArgumentException when the stored name matches no
                // constant, and that case lands here.
                GridColumns.THREE
            }
            collector.emit(cols)
        }
    }
}

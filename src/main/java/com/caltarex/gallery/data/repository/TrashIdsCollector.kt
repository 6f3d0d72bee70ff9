/*
 * Forwards the trash IDs set from each Preferences value to the wrapped collector, using an empty
 * set when the key is absent.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class TrashIdsCollector(
    private val collector: FlowCollector<Set<String>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val set = value[UserPreferencesRepository.PreferencesKeys.TRASH_IDS] ?: emptySet()
        collector.emit(set)
    }
}

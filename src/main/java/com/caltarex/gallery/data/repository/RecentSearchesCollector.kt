/*
 * Converts each Preferences value to the recent searches list and forwards it to the wrapped
 * collector.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class RecentSearchesCollector(
    private val collector: FlowCollector<List<String>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key produces an empty list rather than null.
        val list =
            value[UserPreferencesRepository.PreferencesKeys.RECENT_SEARCHES]
                ?.toList()
                ?: emptyList()
        collector.emit(list)
    }
}

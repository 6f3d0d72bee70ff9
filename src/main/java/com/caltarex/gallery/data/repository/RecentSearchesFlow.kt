/*
 * Each collect call starts a new collection of the upstream Preferences flow, and every emission
 * there becomes the recent searches list sent downstream.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps [Preferences] to the list of recent search strings. */
internal class RecentSearchesFlow(
    private val upstream: Flow<Preferences>,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(
            RecentSearchesCollector(collector),
        )
    }
}

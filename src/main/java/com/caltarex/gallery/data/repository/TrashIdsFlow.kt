/*
 * Each collect call starts a fresh collection of the upstream Preferences flow and maps every
 * emission to the trash IDs set via TrashIdsCollector.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps [Preferences] to the set of trash IDs. */
internal class TrashIdsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(
            TrashIdsCollector(collector),
        )
    }
}

/*
 * Each collect call starts a fresh collection of the upstream Preferences flow and maps every
 * emission to the custom albums JSON string.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps [Preferences] to the custom albums JSON string. */
internal class CustomAlbumsJsonFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(
            CustomAlbumsJsonCollector(collector),
        )
    }
}

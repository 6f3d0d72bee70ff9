/*
 * A cold flow wrapper: each collect call subscribes to the upstream media flow again and routes
 * every emitted list through LocationGroupCollector, so grouping runs once per emission for each
 * collector.
 */
package com.caltarex.gallery.ui

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.screens.places.LocationGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LocationGroupFlow(
    private val upstream: Flow<List<MediaItem>>,
) : Flow<List<LocationGroup>> {
    override suspend fun collect(collector: FlowCollector<List<LocationGroup>>) {
        upstream.collect(LocationGroupCollector(collector))
    }
}

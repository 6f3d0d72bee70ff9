/*
 * Turns each emitted list of media items into a list of location groups, one per distinct album
 * value, and passes that list on to the wrapped downstream collector.
 */
package com.caltarex.gallery.ui

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.ui.screens.places.LocationGroup
import kotlinx.coroutines.flow.FlowCollector

internal class LocationGroupCollector(
    private val collector: FlowCollector<List<LocationGroup>>,
) : FlowCollector<List<MediaItem>> {
    /**
     * groupBy keeps first-seen order, so media [A1, B1, A2] yields groups A then B, with A1 as A's
     * cover.
     */
    override suspend fun emit(media: List<MediaItem>) {
        // One group per album; the first item of each album is its cover
        val groups = media.groupBy { it.album }.filterValues { it.isNotEmpty() }.map { (name, items) ->
            LocationGroup(
                locationName = name,
                items = items,
                coverItem = items.first()
            )
        }
        // An empty media list still emits an empty group list, so downstream sees the cleared
        // state.
        collector.emit(groups)
    }
}

/*
 * Filters a flow of media lists by the given MediaFilterType; collecting it collects the upstream
 * flow through GetMediaItemsFlowCollector, so nothing runs until collected.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetMediaItemsFlow(private val flow: Flow<List<MediaItem>>, private val filter: MediaFilterType) : Flow<List<MediaItem>> {
    override suspend fun collect(collector: FlowCollector<List<MediaItem>>) {
        flow.collect(GetMediaItemsFlowCollector(collector, filter))
    }
}

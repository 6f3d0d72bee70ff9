/*
 * Turns a flow of media lists into a flow of one item, collecting upstream through
 * GetMediaItemFlowCollector, which emits the id's match or null.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetMediaItemFlow(private val flow: kotlinx.coroutines.flow.Flow<List<MediaItem>>, private val id: String) : Flow<MediaItem?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<MediaItem?>) {
        flow.collect(GetMediaItemFlowCollector(collector, id))
    }
}

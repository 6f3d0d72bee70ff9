/*
 * Exposes only trashed media: collecting it collects the upstream flow through
 * GetTrashFlowCollector, emitting one filtered list per upstream list.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetTrashFlow(private val flow: Flow<List<MediaItem>>) : Flow<List<MediaItem>> {
    override suspend fun collect(collector: FlowCollector<List<MediaItem>>) {
        flow.collect(GetTrashFlowCollector(collector))
    }
}

/*
 * Emits each upstream list reduced to items marked deleted, keeping their order; an empty result
 * is still emitted.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

class GetTrashFlowCollector(private val collector: FlowCollector<List<MediaItem>>) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        collector.emit(value.filter { it.isDeleted })
    }
}

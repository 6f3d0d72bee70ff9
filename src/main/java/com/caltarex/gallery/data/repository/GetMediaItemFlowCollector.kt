/*
 * Emits, for each upstream list, the first item with the given id, or null when the list holds
 * none.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

class GetMediaItemFlowCollector(private val collector: kotlinx.coroutines.flow.FlowCollector<MediaItem?>, private val id: String) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        collector.emit(value.firstOrNull { it.id == id })
    }
}

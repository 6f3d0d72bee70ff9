/*
 * Narrows each upstream list to items not marked deleted, then to the media type the filter
 * selects, and emits the result in upstream order.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import kotlinx.coroutines.flow.FlowCollector

class GetMediaItemsFlowCollector(private val collector: FlowCollector<List<MediaItem>>, private val filter: MediaFilterType) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        // Trashed items are dropped before any type filter, so even ALL never shows them.
        val baseItems = value.filter { !it.isDeleted }
        
        val finalItems = when (filter) {
            MediaFilterType.ALL -> baseItems
            MediaFilterType.PHOTOS -> baseItems.filter { it.type == MediaType.IMAGE }
            MediaFilterType.VIDEOS -> baseItems.filter { it.type == MediaType.VIDEO }
        }
        
        collector.emit(finalItems)
    }
}

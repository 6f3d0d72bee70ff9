package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each emitted media list to the items matching the search query.
internal class SearchMediaFlow(
    private val flow: Flow<List<MediaItem>>,
    private val query: String
) : Flow<List<MediaItem>> {
    /**
     * Each collection re-collects the upstream flow, so the query is fixed per instance and
     * reapplied to every emitted list.
     */
    override suspend fun collect(collector: FlowCollector<List<MediaItem>>) {
        flow.collect(SearchMediaCollector(collector, query))
    }
}

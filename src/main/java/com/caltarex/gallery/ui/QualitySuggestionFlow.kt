/*
 * A cold flow that maps every media list from the wrapped flow to quality suggestions, collecting
 * the upstream again for each new collector.
 */
package com.caltarex.gallery.ui

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.QualitySuggestion
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class QualitySuggestionFlow(
    private val flow: Flow<List<MediaItem>>,
    private val model: MainViewModel
) : Flow<List<QualitySuggestion>> {
    override suspend fun collect(collector: FlowCollector<List<QualitySuggestion>>) {
        // Returns only after the upstream completes or fails.
        return flow.collect(QualitySuggestionCollector(collector, model))
    }
}

/*
 * A cold flow that yields duplicate groups by collecting the wrapped media flow again for each new
 * collector.
 */
package com.caltarex.gallery.ui

import com.caltarex.gallery.data.model.DuplicateGroup
import com.caltarex.gallery.data.model.MediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DuplicateGroupFlow(
    private val flow: Flow<List<MediaItem>>,
    private val model: MainViewModel
) : Flow<List<DuplicateGroup>> {
    override suspend fun collect(collector: FlowCollector<List<DuplicateGroup>>) {
        // Suspends until the upstream completes, and errors from the upstream or the repository
        // propagate to the caller.
        return flow.collect(DuplicateGroupCollector(collector, model))
    }
}

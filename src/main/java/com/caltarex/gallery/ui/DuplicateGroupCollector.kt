/*
 * Adapts a downstream collector so each emitted media list arrives as duplicate groups.
 */
package com.caltarex.gallery.ui

import com.caltarex.gallery.data.model.DuplicateGroup
import com.caltarex.gallery.data.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

class DuplicateGroupCollector(
    private val collector: FlowCollector<List<DuplicateGroup>>,
    private val model: MainViewModel
) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        // The repository is read from the model on every emit, and its result is passed on in the
        // same coroutine.
        collector.emit(model.cleanupRepository.findDuplicates(value))
    }
}

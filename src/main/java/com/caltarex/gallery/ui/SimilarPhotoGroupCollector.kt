/*
 * Adapts a downstream collector so each emitted media list arrives as similar-photo groups from
 * the cleanup repository.
 */
package com.caltarex.gallery.ui

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.SimilarPhotoGroup
import kotlinx.coroutines.flow.FlowCollector

class SimilarPhotoGroupCollector(
    private val collector: FlowCollector<List<SimilarPhotoGroup>>,
    private val model: MainViewModel
) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        // An empty upstream list is still passed to the repository, and its result is emitted.
        collector.emit(model.cleanupRepository.findSimilarPhotos(value))
    }
}

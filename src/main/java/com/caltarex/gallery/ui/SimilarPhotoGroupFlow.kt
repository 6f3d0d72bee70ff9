/*
 * A cold flow of similar-photo groups, built by wrapping the downstream collector and collecting
 * the media flow through it.
 */
package com.caltarex.gallery.ui

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.SimilarPhotoGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SimilarPhotoGroupFlow(
    private val flow: Flow<List<MediaItem>>,
    private val model: MainViewModel
) : Flow<List<SimilarPhotoGroup>> {
    override suspend fun collect(collector: FlowCollector<List<SimilarPhotoGroup>>) {
        // Cancelling the collecting coroutine also stops the upstream collection.
        return flow.collect(SimilarPhotoGroupCollector(collector, model))
    }
}

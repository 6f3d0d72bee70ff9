/*
 * A cold flow that emits the repository's large-file list for every media list the wrapped flow
 * emits, by way of LargeFileCollector.
 */
package com.caltarex.gallery.ui

import com.caltarex.gallery.data.model.MediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LargeFileFlow(
    private val flow: Flow<List<MediaItem>>,
    private val model: MainViewModel
) : Flow<List<MediaItem>> {
    override suspend fun collect(collector: FlowCollector<List<MediaItem>>) {
        // Each call builds its own LargeFileCollector around the given downstream.
        return flow.collect(LargeFileCollector(collector, model))
    }
}

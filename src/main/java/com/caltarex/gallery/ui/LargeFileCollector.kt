package com.caltarex.gallery.ui

import com.caltarex.gallery.data.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

class LargeFileCollector(
    private val collector: FlowCollector<List<MediaItem>>,
    private val model: MainViewModel
) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        // Size threshold is left at the repository's default
        // Emitted from the collecting coroutine; switching dispatcher around this call would break
        // Flow's context preservation rule.
        collector.emit(model.storageAnalysisRepository.findLargeFiles(value))
    }
}

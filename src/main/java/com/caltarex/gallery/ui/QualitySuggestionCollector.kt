/*
 * Adapts a downstream collector so each emitted media list arrives as the cleanup repository's
 * quality suggestions.
 */
package com.caltarex.gallery.ui

import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.QualitySuggestion
import kotlinx.coroutines.flow.FlowCollector

class QualitySuggestionCollector(
    private val collector: FlowCollector<List<QualitySuggestion>>,
    private val model: MainViewModel
) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        // This runs in the collecting coroutine, so a slow check delays the next upstream value.
        collector.emit(model.cleanupRepository.findQualityIssues(value))
    }
}

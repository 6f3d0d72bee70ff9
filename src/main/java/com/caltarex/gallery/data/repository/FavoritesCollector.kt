package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem

import kotlinx.coroutines.flow.FlowCollector

/** Emits only the non-deleted favorites subset of the upstream list. */
internal class FavoritesCollector(
    private val downstream: FlowCollector<List<MediaItem>>,
) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        // Trashed favorites are excluded. An empty list is still emitted.
        downstream.emit(value.filter { it.isFavorite && !it.isDeleted })
    }
}

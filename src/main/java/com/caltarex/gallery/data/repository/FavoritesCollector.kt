package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem

import kotlinx.coroutines.flow.FlowCollector

/** Emits only the non-deleted favorites subset of the upstream list. */
internal class FavoritesCollector<T>(
    private val downstream: FlowCollector<List<MediaItem>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val carried = value as List<MediaItem>
        // Trashed favorites are excluded. An empty list is still emitted.
        downstream.emit(carried.filter { it.isFavorite && !it.isDeleted })
    }
}

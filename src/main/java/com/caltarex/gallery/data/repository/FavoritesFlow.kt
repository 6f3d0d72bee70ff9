package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the live list of favorites, rebuilt from each upstream media list.
 */
internal class FavoritesFlow(
    private val upstream: Flow<List<MediaItem>>,
) : Flow<List<MediaItem>> {
    override suspend fun collect(collector: FlowCollector<List<MediaItem>>) {
        // Each collect subscribes to upstream again. Every upstream list yields one favorites
        // list.
        upstream.collect(FavoritesCollector(collector))
    }
}

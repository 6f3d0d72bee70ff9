package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Wraps [source] with per-album filtering (deleted items, name, virtual album rules, photo/video filter). */
internal class AlbumMediaFlow(
    private val source: Flow<List<MediaItem>>,
    private val albumName: String,
    private val filter: MediaFilterType,
) : Flow<List<MediaItem>> {
    /**
     * Each collect starts its own collection of source with a fresh collector, so no filtering
     * state is shared between collectors.
     */
    override suspend fun collect(collector: FlowCollector<List<MediaItem>>) {
        source.collect(AlbumMediaCollector(collector, albumName, filter))
    }
}

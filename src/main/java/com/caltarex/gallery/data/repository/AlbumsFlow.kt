package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.model.Album
import com.caltarex.gallery.data.model.MediaItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a list of [Album]s derived from the upstream media list.
 */
internal class AlbumsFlow(
    private val upstream: Flow<List<MediaItem>>,
) : Flow<List<Album>> {
    override suspend fun collect(collector: FlowCollector<List<Album>>) {
        // Each collect subscribes to upstream again. Every upstream list yields exactly one album
        // list.
        upstream.collect(AlbumsCollector(collector))
    }
}

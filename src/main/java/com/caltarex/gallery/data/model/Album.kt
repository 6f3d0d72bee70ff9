package com.caltarex.gallery.data.model

/**
 * A device album (one bucket) or a built-in album. The cover URI falls back to the cover item's URI.
 */
data class Album(
    val name: String,
    val itemCount: Int,
    val coverMedia: MediaItem? = null,
    val coverUri: String? = coverMedia?.uri
)

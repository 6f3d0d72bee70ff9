/*
 * Pairs a location name with its media items and one cover item.
 */
package com.caltarex.gallery.ui.screens.places

import com.caltarex.gallery.data.model.MediaItem

data class LocationGroup(
    val locationName: String,
    val items: List<MediaItem>,
    val coverItem: MediaItem
)

package com.caltarex.gallery.data.model

data class MemoryCollection(
    val id: String,
    val title: String,
    val subtitle: String,
    val dateRange: String,
    val coverItem: MediaItem,
    val items: List<MediaItem>,
    val type: MemoryType
) {
    val photoCount: Int get() = items.size
    /**
     * At most four items, in list order. There are fewer when the collection is smaller.
     */
    val previewThumbnails: List<MediaItem> get() = items.take(4)
}

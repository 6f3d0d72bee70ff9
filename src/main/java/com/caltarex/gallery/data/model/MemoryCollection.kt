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
    /**
     * The names MemoriesRepository builds with: description is the subtitle line and subtitle the
     * date range. The type comes first only to keep this constructor's JVM signature apart.
     */
    constructor(
        memoryType: MemoryType, id: String, title: String, description: String, subtitle: String,
        coverItem: MediaItem, mediaItems: List<MediaItem>
    ) : this(id, title, description, subtitle, coverItem, mediaItems, memoryType)

    val photoCount: Int get() = items.size
    /**
     * At most four items, in list order. There are fewer when the collection is smaller.
     */
    val previewThumbnails: List<MediaItem> get() = items.take(4)
}

/*
 * Holds one photo or video's metadata as an immutable record and turns its raw numbers into
 * display text. The secondary constructors map other field names onto the primary fields and leave
 * unmentioned ones at their defaults. Read-only aliases give those names back, so either naming
 * reads the same data.
 */
package com.caltarex.gallery.data.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class MediaItem(
    val id: String,
    val uri: String,
    val filename: String,
    val type: MediaType,
    val dateTaken: Long,
    val durationMs: Long = 0L,
    val width: Int,
    val height: Int,
    val fileSize: Long,
    val album: String,
    val isFavorite: Boolean = false,
    val isDeleted: Boolean = false,
    val visualTheme: VisualTheme = VisualTheme.MOUNTAIN_SUNSET,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val locationName: String? = null,
    val title: String = ""
) {
    /** The MediaStore rows' names (DeviceMediaRepository). */
    constructor(
        id: String, uri: String, name: String, type: MediaType, timestamp: Long, duration: Long,
        width: Int, height: Int, size: Long, albumId: String, title: String
    ) : this(
        id = id, uri = uri, filename = name, type = type, dateTaken = timestamp, durationMs = duration,
        width = width, height = height, fileSize = size, album = albumId, title = title
    )

    /** The demo library's names (DummyMediaDataSource). */
    constructor(
        id: String, uriString: String, displayName: String, type: MediaType, dateAddedMillis: Long,
        width: Int, height: Int, sizeBytes: Long, folderName: String, isFavorite: Boolean,
        visualTheme: VisualTheme, collageTitle: String, videoDurationMs: Long = 0L
    ) : this(
        id = id, uri = uriString, filename = displayName, type = type, dateTaken = dateAddedMillis,
        durationMs = videoDurationMs, width = width, height = height, fileSize = sizeBytes,
        album = folderName, isFavorite = isFavorite, visualTheme = visualTheme, title = collageTitle
    )

    /**
     * These aliases only read the primary fields, so copy() must still be called with primary
     * names such as filename or isDeleted.
     */
    val name: String get() = filename
    val timestamp: Long get() = dateTaken
    val albumId: String get() = album
    val isInTrash: Boolean get() = isDeleted
    val hasLocation: Boolean get() = latitude != null && longitude != null

    fun formattedDate(): String {
        // A new formatter is built on each call, so none is shared across threads, and month names
        // follow the device locale.
        val sdf = SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())
        return sdf.format(Date(dateTaken))
    }

    fun formattedTime(): String {
        val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
        return sdf.format(Date(dateTaken))
    }

    fun formattedDuration(): String {
        // Images and zero or negative durations give an empty string. Minutes never roll into
        // hours, so 125000 ms gives 2:05 and 3700000 ms gives 61:40.
        if (type != MediaType.VIDEO || durationMs <= 0) return ""
        val total = durationMs / 1000
        val m = total / 60
        val s = total % 60
        return "$m:${if (s < 10) "0$s" else s}"
    }

    fun formattedFileSize(): String {
        // Units step by 1024, and Locale.US keeps a dot as the decimal mark. For example, 1572864
        // bytes is 1536 KB and 1.5 MB, which prints as "1.5 MB". Anything under 1 MB shows whole
        // KB, so 500 bytes shows "0 KB".
        val kb = fileSize / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        return when {
            gb >= 1.0 -> String.format(Locale.US, "%.1f GB", gb)
            mb >= 1.0 -> String.format(Locale.US, "%.1f MB", mb)
            else -> String.format(Locale.US, "%.0f KB", kb)
        }
    }

    fun resolutionString(): String {
        return "$width × $height"
    }

    fun fileExtension(): String {
        val dotIndex = filename.lastIndexOf('.')
        // Takes the text after the last dot, so "clip.final.mov" gives "MOV" and a trailing dot
        // gives an empty string. With no dot at all, the result falls back by type.
        return if (dotIndex >= 0) {
            filename.substring(dotIndex + 1).uppercase()
        } else {
            if (type == MediaType.VIDEO) "MP4" else "JPG"
        }
    }
}

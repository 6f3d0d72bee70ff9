package com.caltarex.gallery.util

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType

/** Builds the send intent for one or several media items; callers wrap it in a chooser. */
object SharingHelper {

    fun createShareIntent(context: Context, items: List<MediaItem>): Intent {
        val uris = ArrayList(items.map { Uri.parse(it.uri) })
        val mimeType = when {
            items.all { it.type == MediaType.IMAGE } -> "image/*"
            items.all { it.type == MediaType.VIDEO } -> "video/*"
            else -> "*/*"
        }
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.first())
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        // The clip data carries the read grant to the receiving app for every URI.
        if (uris.isNotEmpty()) {
            val clip = ClipData.newUri(context.contentResolver, "media", uris.first())
            uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
            intent.clipData = clip
        }
        return intent.setType(mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}

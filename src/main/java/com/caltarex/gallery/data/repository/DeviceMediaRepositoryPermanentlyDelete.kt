package com.caltarex.gallery.data.repository

import android.content.ContentUris
import android.provider.MediaStore

internal suspend fun DeviceMediaRepository.permanentlyDelete(ids: Set<String>) {
    val deletedIds = mutableSetOf<String>()
    ids.forEach { id ->
        try {
            // Ids carry a type prefix before '_'; the rest is the MediaStore row id.
            val actualId = id.substringAfter('_').toLongOrNull()
            if (actualId != null) {
                // Any prefix other than "vid_" is resolved as an image.
                val uri = if (id.startsWith("vid_")) {
                    ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, actualId)
                } else {
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, actualId)
                }
                if (contentResolver.delete(uri, null, null) > 0) deletedIds += id
            }
        } catch (e: Exception) {
            // A failed delete is logged so the remaining ids are still processed.
            e.printStackTrace()
        }
    }
    // Only ids whose file was deleted leave the trash; a skipped or refused one stays there.
    preferences.removeFromTrash(deletedIds)
    refreshMedia()
}

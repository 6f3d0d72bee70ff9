/*
 * Marks each item as either a still image or a video.
 */
package com.caltarex.gallery.data.model

enum class MediaType {
    IMAGE,
    VIDEO
}

/*
 * Lists the media kinds a listing can be filtered to.
 */
package com.caltarex.gallery.data.model

enum class MediaFilterType {
    ALL, PHOTOS, VIDEOS
}

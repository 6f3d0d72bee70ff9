package com.caltarex.gallery.util

/**
 * What the media permissions allow: every photo and video, only the ones the user picked
 * (Android 14+ partial access), or nothing.
 */
enum class PermissionStatus(val hasAnyAccess: Boolean) {
    FULL_ACCESS(true),
    PARTIAL_ACCESS(true),
    DENIED(false)
}

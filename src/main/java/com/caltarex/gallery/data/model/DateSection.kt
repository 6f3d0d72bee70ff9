/*
 * Groups media items under one header title, identified by a section id.
 */
package com.caltarex.gallery.data.model

data class DateSection(
    val id: String,
    val headerTitle: String,
    val items: List<MediaItem>
)

/*
 * Pairs a media item with a quality issue type and a reason text.
 */
package com.caltarex.gallery.data.model

data class QualitySuggestion(
    val item: MediaItem,
    val issueType: QualityIssueType,
    val reason: String
)

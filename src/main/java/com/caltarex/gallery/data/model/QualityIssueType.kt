/*
 * Lists the kinds of quality problem an item may be flagged with, each with a display title and a
 * short explanation.
 */
package com.caltarex.gallery.data.model

enum class QualityIssueType(val title: String, val description: String) {
    BLURRY("Possible Blurry", "Low edge definition or motion blur"),
    DARK("Underexposed / Dark", "Low luminosity or high shadow clipping"),
    SCREENSHOT("Screenshot", "Device screen capture"),
    LOW_RES("Low Resolution", "Resolution under 720p or small thumbnail")
}

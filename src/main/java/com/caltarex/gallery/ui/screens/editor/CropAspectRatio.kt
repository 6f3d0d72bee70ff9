/*
 * Lists the crop shapes offered in the Crop panel, each with a chip label and a width-to-height
 * ratio that CropRect.centered turns into bounds.
 */
package com.caltarex.gallery.ui.screens.editor

/** Crop shapes of the Crop panel; [ratio] is width / height, null keeps the photo's own shape. */
enum class CropAspectRatio(val displayName: String, val ratio: Float?) {
    ORIGINAL("Original", null),
    SQUARE("1:1", 1f),
    RATIO_4_3("4:3", 4f / 3f),
    RATIO_3_4("3:4", 3f / 4f),
    RATIO_16_9("16:9", 16f / 9f),
    RATIO_9_16("9:16", 9f / 16f),
}

package com.caltarex.gallery.ui.screens.editor

import androidx.compose.runtime.Immutable
import com.caltarex.gallery.data.model.MediaItem

/**
 * Immutable snapshot of every user-tunable edit parameter applied to the source photo.
 */
@Immutable
data class EditorState(
    val sourceItem: MediaItem,
    val adjustments: AdjustmentValues = AdjustmentValues(),
    val filter: FilterType = FilterType.ORIGINAL,
    /** Rotation applied to the photo, in degrees. */
    val rotationDegrees: Int = 0,
    val flipHorizontal: Boolean = false,
    val flipVertical: Boolean = false,
    val cropRatio: CropAspectRatio = CropAspectRatio.ORIGINAL,
    val cropRect: CropRect = CropRect(),
    val strokes: List<DrawStroke> = emptyList(),
    val textLayers: List<TextLayer> = emptyList(),
)

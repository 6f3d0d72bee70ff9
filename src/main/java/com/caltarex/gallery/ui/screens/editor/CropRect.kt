package com.caltarex.gallery.ui.screens.editor

/** Crop bounds as ratios (0 to 1) of the rotated photo; the default keeps all of it. */
data class CropRect(
    val left: Float = 0f,
    val top: Float = 0f,
    val right: Float = 1f,
    val bottom: Float = 1f,
) {
    companion object {
        /** The largest centred rect of [ratio] on a [width] x [height] photo. */
        fun centered(ratio: CropAspectRatio, width: Int, height: Int): CropRect {
            // ORIGINAL has no ratio, so it gets the full-photo default rect.
            val r = ratio.ratio ?: return CropRect()
            val photoRatio = width.toFloat() / height
            // A photo wider than the target shape is trimmed left and right. For example,
            // 4000x3000 with SQUARE gives photoRatio 1.333 and w = 0.75, so left 0.125 and right
            // 0.875, which is 3000 px wide by 3000 px high.
            return if (photoRatio > r) {
                val w = r / photoRatio
                CropRect(left = (1f - w) / 2f, right = (1f + w) / 2f)
            } else {
                // A photo taller than the target shape is trimmed top and bottom. For example,
                // 3000x4000 with 16:9 gives h = 0.75 / 1.778 = 0.42, so top 0.29 and bottom 0.71.
                val h = photoRatio / r
                CropRect(top = (1f - h) / 2f, bottom = (1f + h) / 2f)
            }
        }
    }
}

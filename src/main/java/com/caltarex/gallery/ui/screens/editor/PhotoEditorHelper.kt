/*
 * Turns an editor state into pixels and stores the result. `loadBitmap` decodes a downsampled copy
 * of the photo. `renderEdits` runs it through a colour matrix, then flip and rotation, then crop,
 * then the stroke and text overlays. `saveEditedPhoto` chains these at up to 4096 px and writes a
 * JPEG through MediaStore. The screen calls the same two functions at 1024 px for its preview.
 * Stroke widths and text sizes are scaled by result width / 360, so the preview and the saved
 * image match in proportion.
 */
package com.caltarex.gallery.ui.screens.editor

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.graphics.toArgb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/** Renders an [EditorState] onto its source photo and saves the result as a new MediaStore image. */
object PhotoEditorHelper {
    /** Stroke widths and text sizes are given for a canvas this many dp wide. */
    const val REFERENCE_WIDTH_DP = 360f
    /**
     * Upper bound passed to loadBitmap when saving. Because the sample size only halves, a 6000 px
     * side decodes at 3000 px.
     */
    private const val MAX_SAVE_SIDE = 4096

    /**
     * Renders the source photo with every edit of [state] into a new JPEG written through MediaStore
     * (insert, then openOutputStream). Returns the new image's Uri, or null when any step fails.
     */
    suspend fun saveEditedPhoto(context: Context, state: EditorState): Uri? = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        // Declared outside the try so the catch can remove a row that was already inserted.
        var newUri: Uri? = null
        try {
            // A failed decode returns null before anything is inserted, so there is nothing to
            // undo.
            val source = loadBitmap(context, state.sourceItem.uri, MAX_SAVE_SIDE) ?: return@withContext null
            val edited = renderEdits(source, state)
            val now = System.currentTimeMillis()
            // With no dot the whole filename is kept. "IMG_1.png" becomes
            // "IMG_1_edited_<millis>.jpg", and the timestamp keeps repeated saves distinct.
            val baseName = state.sourceItem.filename.substringBeforeLast('.')
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "${baseName}_edited_$now.jpg")
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/Edited")
                put(MediaStore.Images.Media.DATE_TAKEN, now)
                put(MediaStore.Images.Media.WIDTH, edited.width)
                put(MediaStore.Images.Media.HEIGHT, edited.height)
            }
            // If the insert fails there is no row to delete, so null is returned directly.
            newUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return@withContext null
            // `compress` reports false on failure, and a null stream becomes false through the
            // elvis. `use` closes the stream in both cases.
            val written = resolver.openOutputStream(newUri)?.use { out ->
                edited.compress(Bitmap.CompressFormat.JPEG, 95, out)
            } ?: false
            if (written) newUri else {
                // Removes the inserted row so no empty image entry is left behind.
                resolver.delete(newUri, null, null)
                null
            }
        } catch (e: Exception) {
            // runCatching stops a failing delete from escaping. The catch covers exceptions from
            // decoding, rendering, inserting and writing.
            newUri?.let { runCatching { resolver.delete(it, null, null) } }
            null
        }
    }

    /** Decodes the image at [uri], halved until its longer side is at most [maxSide]; null if unreadable. */
    fun loadBitmap(context: Context, uri: String, maxSide: Int): Bitmap? {
        if (uri.isBlank()) return null
        return try {
            val parsed = Uri.parse(uri)
            // With inJustDecodeBounds set, the first pass reads only the size and allocates no
            // pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(parsed)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            // When the stream can't be opened or the data isn't an image, the bounds are not
            // positive, so null is returned.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            var sample = 1
            // Doubles the sample size until the longer side fits. For example, 6000x4000 with
            // maxSide 1024 tries 6000, 3000 and 1500, then 750, so sample is 8 and the decode is
            // about 750x500.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSide) sample *= 2
            val options = BitmapFactory.Options().apply {
                inSampleSize = sample
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            // The stream is opened a second time because the bounds pass consumed the first one. A
            // null decode is returned as is.
            context.contentResolver.openInputStream(parsed)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Applies, in order: adjustments and filter colours, flips, rotation, crop, then the strokes and
     * text layers (whose positions are ratios of the finished picture).
     */
    fun renderEdits(source: Bitmap, state: EditorState): Bitmap {
        // Colours are applied into a new bitmap, so the source is left unchanged.
        val colored = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val colorPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(colorMatrixOf(state.adjustments, state.filter))
        }
        Canvas(colored).drawBitmap(source, 0f, 0f, colorPaint)

        // postScale then postRotate means flips happen before rotation. A 90 or 270 rotation swaps
        // width and height, which is why crop ratios refer to the rotated photo.
        val matrix = Matrix().apply {
            postScale(if (state.flipHorizontal) -1f else 1f, if (state.flipVertical) -1f else 1f)
            postRotate(state.rotationDegrees.toFloat())
        }
        val turned = Bitmap.createBitmap(colored, 0, 0, colored.width, colored.height, matrix, true)

        val crop = state.cropRect
        // Converts crop ratios to pixels and keeps at least one pixel in each direction. On 1000
        // px, left 0.125 and right 0.875 give 125..875, a width of 750. Even left 1.0 becomes 999
        // with right 1000.
        val left = (crop.left * turned.width).roundToInt().coerceIn(0, turned.width - 1)
        val top = (crop.top * turned.height).roundToInt().coerceIn(0, turned.height - 1)
        val right = (crop.right * turned.width).roundToInt().coerceIn(left + 1, turned.width)
        val bottom = (crop.bottom * turned.height).roundToInt().coerceIn(top + 1, turned.height)
        // The crop subset is copied as mutable because a Canvas can only draw into a mutable
        // bitmap.
        val result = Bitmap.createBitmap(turned, left, top, right - left, bottom - top)
            .copy(Bitmap.Config.ARGB_8888, true)

        val canvas = Canvas(result)
        // Pixels per reference dp. A 1440 px wide result gives 4, so an 8 dp brush draws 32 px.
        val scale = result.width / REFERENCE_WIDTH_DP
        if (state.strokes.isNotEmpty()) {
            // Strokes go on their own layer so an eraser clears strokes, not the photo.
            val layer = Bitmap.createBitmap(result.width, result.height, Bitmap.Config.ARGB_8888)
            val layerCanvas = Canvas(layer)
            // Strokes are drawn in list order, so an eraser stroke clears only the strokes drawn
            // before it.
            state.strokes.forEach { stroke -> drawStroke(layerCanvas, stroke, result.width, result.height, scale) }
            canvas.drawBitmap(layer, 0f, 0f, null)
        }
        state.textLayers.forEach { layer ->
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = layer.color.toArgb()
                textSize = layer.fontSizeSp * scale
                textAlign = Paint.Align.CENTER
            }
            // Subtracting (ascent + descent) / 2 centres the text's height on the yRatio point.
            // With ascent -30 and descent 8, the baseline sits 11 px below that point.
            val baseline = layer.yRatio * result.height - (paint.ascent() + paint.descent()) / 2f
            canvas.drawText(layer.text, layer.xRatio * result.width, baseline, paint)
        }
        return result
    }

    private fun drawStroke(canvas: Canvas, stroke: DrawStroke, width: Int, height: Int, scale: Float) {
        // An empty stroke draws nothing.
        if (stroke.points.isEmpty()) return
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = stroke.strokeWidthDp * scale
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            color = stroke.color.toArgb()
            // CLEAR turns pixels fully transparent. On the separate stroke layer, that exposes the
            // photo underneath.
            if (stroke.isEraser) xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }
        val first = stroke.points.first()
        // A single tap is drawn as one point, which the round cap turns into a dot as wide as the
        // stroke.
        if (stroke.points.size == 1) {
            canvas.drawPoint(first.x * width, first.y * height, paint)
            return
        }
        val path = Path().apply {
            moveTo(first.x * width, first.y * height)
            // Point ratios are scaled by the layer size, so the same stroke lands in the same
            // place at any resolution.
            stroke.points.drop(1).forEach { lineTo(it.x * width, it.y * height) }
        }
        canvas.drawPath(path, paint)
    }

    /** The colour matrix of the adjustments (each -1 to 1) followed by the filter preset. */
    fun colorMatrixOf(adjustments: AdjustmentValues, filter: FilterType): ColorMatrix {
        // postConcat applies each matrix after the previous ones. The order is contrast,
        // brightness, saturation, warmth, then the filter preset.
        val matrix = ColorMatrix()
        matrix.postConcat(contrast(1f + adjustments.contrast))
        // Brightness ±1 shifts each colour channel by ±100 on the 0 to 255 scale.
        matrix.postConcat(offset(adjustments.brightness * 100f))
        matrix.postConcat(ColorMatrix().apply { setSaturation(1f + adjustments.saturation) })
        // Warmth 1 scales red by 1.15 and blue by 0.85; warmth -1 does the reverse.
        matrix.postConcat(channelScale(1f + 0.15f * adjustments.warmth, 1f, 1f - 0.15f * adjustments.warmth))
        when (filter) {
            FilterType.ORIGINAL -> Unit
            FilterType.VIVID -> {
                matrix.postConcat(ColorMatrix().apply { setSaturation(1.35f) })
                matrix.postConcat(contrast(1.1f))
            }
            FilterType.WARM -> matrix.postConcat(channelScale(1.12f, 1.03f, 0.88f))
            FilterType.COOL -> matrix.postConcat(channelScale(0.88f, 1f, 1.12f))
            FilterType.BW -> matrix.postConcat(ColorMatrix().apply { setSaturation(0f) })
            FilterType.DRAMATIC -> {
                matrix.postConcat(ColorMatrix().apply { setSaturation(0.85f) })
                matrix.postConcat(contrast(1.35f))
            }
            FilterType.FADE -> {
                matrix.postConcat(ColorMatrix().apply { setSaturation(0.75f) })
                matrix.postConcat(contrast(0.8f))
                matrix.postConcat(offset(20f))
            }
            FilterType.VINTAGE -> {
                matrix.postConcat(ColorMatrix().apply { setSaturation(0.6f) })
                matrix.postConcat(channelScale(1.1f, 1f, 0.85f))
                matrix.postConcat(contrast(0.85f))
            }
            FilterType.SEPIA -> matrix.postConcat(
                ColorMatrix(
                    floatArrayOf(
                        0.393f, 0.769f, 0.189f, 0f, 0f,
                        0.349f, 0.686f, 0.168f, 0f, 0f,
                        0.272f, 0.534f, 0.131f, 0f, 0f,
                        0f, 0f, 0f, 1f, 0f
                    )
                )
            )
        }
        return matrix
    }

    private fun contrast(k: Float): ColorMatrix {
        // Computes out = k * in + 128 * (1 - k), which keeps 128 fixed. For k = 1.5, t is -64: 200
        // maps to 236 and 128 stays 128.
        val t = 128f * (1f - k)
        return ColorMatrix(floatArrayOf(k, 0f, 0f, 0f, t, 0f, k, 0f, 0f, t, 0f, 0f, k, 0f, t, 0f, 0f, 0f, 1f, 0f))
    }

    /**
     * Adds v to red, green and blue and leaves alpha alone.
     */
    private fun offset(v: Float): ColorMatrix =
        ColorMatrix(floatArrayOf(1f, 0f, 0f, 0f, v, 0f, 1f, 0f, 0f, v, 0f, 0f, 1f, 0f, v, 0f, 0f, 0f, 1f, 0f))

    /**
     * Scales each colour channel independently, with alpha kept at 1.
     */
    private fun channelScale(r: Float, g: Float, b: Float): ColorMatrix =
        ColorMatrix().apply { setScale(r, g, b, 1f) }
}

/*
 * Chooses what to draw for a single MediaItem: an image loaded through Coil when its uri has a
 * supported scheme, otherwise a vector scene painted on a Canvas from the item's VisualTheme.
 * MediaArtwork decides between the two paths, and FallbackArtwork dispatches the theme to exactly
 * one private painter. Every painter first fills the whole canvas with a gradient and then paints
 * shapes over it, so later draw calls cover earlier ones. Nearly all coordinates are fractions of
 * the canvas width and height, so a scene scales to any tile or viewer size.
 */
package com.caltarex.gallery.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Precision
import coil.size.Scale
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.VisualTheme

/**
 * Displays real media thumbnails when available and premium gradients as fallback.
 *
 * @param thumbnailSize Optional in-memory decode size (e.g. 256) for fast grid scrolling without
 * loading full-resolution files. Use null for full-quality viewer.
 */
@Composable
fun MediaArtwork(
    item: MediaItem,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    thumbnailSize: Int? = 256
) {
    // Only these prefixes count as loadable, and "http" also matches "https". A uri such as
    // "/storage/a.jpg" or a blank string gives false and falls through to the themed artwork.
    val useUriThumbnail = item.uri.isNotBlank() &&
        (item.uri.startsWith("content://") ||
            item.uri.startsWith("file://") ||
            item.uri.startsWith("http"))

    if (useUriThumbnail) {
        val context = LocalContext.current
        // Keyed on uri and thumbnailSize only, so the request is rebuilt when either changes, not
        // on every recomposition.
        val request = remember(item.uri, thumbnailSize) {
            ImageRequest.Builder(context)
                .data(item.uri)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .allowHardware(true)
                .allowRgb565(true)
                .apply {
                    // Null, zero or negative sizes all take the else branch and load without a
                    // size limit. For example, 256 asks Coil for about 256 by 256, while -1
                    // behaves like null.
                    if (thumbnailSize != null && thumbnailSize > 0) {
                        size(thumbnailSize, thumbnailSize)
                        // FILL makes the decoded image cover the 256 by 256 box in both
                        // dimensions, which suits the default ContentScale.Crop.
                        scale(Scale.FILL)
                        // INEXACT does not require the result to match the requested size exactly,
                        // so Coil has more room to reuse an image it has already decoded.
                        precision(Precision.INEXACT)
                        crossfade(false)
                    } else {
                        // Without an explicit size, AUTOMATIC leaves Coil to decide how exactly
                        // the image must match the target.
                        precision(Precision.AUTOMATIC)
                        crossfade(false)
                    }
                }
                .build()
        }
        // The same modifier and contentScale reach the image here and the Canvas in the fallback
        // branch, so both render in the same bounds.
        AsyncImage(
            model = request,
            contentDescription = item.filename,
            modifier = modifier,
            contentScale = contentScale
        )
    } else {
        FallbackArtwork(theme = item.visualTheme, modifier = modifier)
    }
}

/**
 * Paints the theme's scene across the full size given by the modifier, so a modifier with no size
 * produces nothing visible. Each VisualTheme constant listed in the when maps to exactly one
 * painter, so a new constant needs a branch here.
 */
@Composable
fun FallbackArtwork(
    theme: VisualTheme,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier) {
        when (theme) {
            VisualTheme.MOUNTAIN_SUNSET -> drawMountainSunset(this)
            VisualTheme.OCEAN_WAVES -> drawOceanWaves(this)
            VisualTheme.FOREST_MIST -> drawForestMist(this)
            VisualTheme.CITY_LIGHTS -> drawCityLights(this)
            VisualTheme.DESERT_GOLD -> drawDesertGold(this)
            VisualTheme.NEON_CYBER -> drawNeonCyber(this)
            VisualTheme.ARCTIC_GLACIER -> drawArcticGlacier(this)
            VisualTheme.AUTUMN_LEAVES -> drawAutumnLeaves(this)
            VisualTheme.NIGHT_SKY -> drawNightSky(this)
            VisualTheme.CHERRY_BLOSSOM -> drawCherryBlossom(this)
            VisualTheme.ABSTRACT_GRADIENT -> drawAbstractGradient(this)
            VisualTheme.COFFEE_WARMTH -> drawCoffeeWarmth(this)
            VisualTheme.ARCHITECTURE_MINIMAL -> drawArchitectureMinimal(this)
            VisualTheme.VINTAGE_SEPIA -> drawVintageSepia(this)
            VisualTheme.EMERALD_LAKE -> drawEmeraldLake(this)
            VisualTheme.DEEP_SPACE -> drawDeepSpace(this)
            VisualTheme.TROPICAL_PALM -> drawTropicalPalm(this)
            VisualTheme.FIRE_EMBER -> drawFireEmber(this)
        }
    }
}

/**
 * Painted back to front: a four-stop sky, then the sun, then a translucent far ridge, then an
 * opaque near ridge.
 */
private fun drawMountainSunset(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            colors = listOf(
                Color(0xFF2C1654),
                Color(0xFFC74375),
                Color(0xFFF79459),
                Color(0xFFFFD166)
            )
        )
    )
    // The sun's radius follows width only, at 0.16w (32 px on a 200 px wide tile). Because it is
    // drawn before the ridges, they hide it wherever they overlap it.
    drawScope.drawCircle(
        color = Color(0xFFFFFAEB).copy(alpha = 0.9f),
        radius = w * 0.16f,
        center = Offset(w * 0.7f, h * 0.45f)
    )
    // Each ridge polygon starts at the bottom-left corner, follows its peaks, drops to the
    // bottom-right corner and closes, so its fill always reaches the bottom edge.
    val backMountain = Path().apply {
        moveTo(0f, h)
        lineTo(w * 0.35f, h * 0.45f)
        lineTo(w * 0.70f, h * 0.65f)
        lineTo(w, h * 0.40f)
        lineTo(w, h)
        close()
    }
    drawScope.drawPath(backMountain, Color(0xFF5A2A56).copy(alpha = 0.85f))
    val frontMountain = Path().apply {
        moveTo(0f, h)
        lineTo(w * 0.15f, h * 0.68f)
        lineTo(w * 0.50f, h * 0.52f)
        lineTo(w * 0.85f, h * 0.78f)
        lineTo(w, h * 0.62f)
        lineTo(w, h)
        close()
    }
    drawScope.drawPath(frontMountain, Color(0xFF1E102F))
}

private fun drawOceanWaves(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF0F2027),
                Color(0xFF203A43),
                Color(0xFF2C5364),
                Color(0xFF00B4D8)
            )
        )
    )
    // Two joined cubic curves form the crest. The first ends at (0.75w, 0.5h) and the second
    // starts there and ends on the right edge. The path then drops to the bottom and closes.
    val wave1 = Path().apply {
        moveTo(0f, h * 0.55f)
        cubicTo(w * 0.25f, h * 0.45f, w * 0.45f, h * 0.65f, w * 0.75f, h * 0.50f)
        cubicTo(w * 0.88f, h * 0.42f, w * 0.95f, h * 0.52f, w, h * 0.48f)
        lineTo(w, h)
        lineTo(0f, h)
        close()
    }
    drawScope.drawPath(wave1, Color(0xFF0077B6).copy(alpha = 0.75f))
    // Drawn after wave1 and fully opaque, so this lower band covers the bottom of the first wave.
    val wave2 = Path().apply {
        moveTo(0f, h * 0.72f)
        cubicTo(w * 0.30f, h * 0.62f, w * 0.60f, h * 0.78f, w, h * 0.68f)
        lineTo(w, h)
        lineTo(0f, h)
        close()
    }
    drawScope.drawPath(wave2, Color(0xFF03045E))
}

private fun drawForestMist(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF1B3B2B),
                Color(0xFF2D5A43),
                Color(0xFF497E62),
                Color(0xFF88A995)
            )
        )
    )
    // Five triangles with apexes at 0.10, 0.32, 0.54, 0.76 and 0.98 of the width. In the apex
    // height, index % 2 binds before the multiply, so even trees peak at 0.25h and odd ones at
    // 0.33h.
    repeat(5) { index ->
        val x = (index * 0.22f + 0.1f) * w
        val tree = Path().apply {
            moveTo(x, h * 0.25f + index % 2 * h * 0.08f)
            lineTo(x - w * 0.12f, h)
            lineTo(x + w * 0.12f, h)
            close()
        }
        drawScope.drawPath(tree, Color(0xFF0D2117).copy(alpha = 0.85f))
    }
}

private fun drawCityLights(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF0B0C1E),
                Color(0xFF191C38),
                Color(0xFF2A2342)
            )
        )
    )
    // Each pair holds a horizontal center fraction and a roof y fraction. A smaller second value
    // gives a taller building, so 0.42 to 0.25, with its roof at a quarter of the height, is the
    // tallest.
    val buildings = listOf(
        0.05f to 0.45f,
        0.22f to 0.35f,
        0.42f to 0.25f,
        0.62f to 0.38f,
        0.78f to 0.30f,
        0.92f to 0.48f
    )
    // Every building is 0.18w wide and centered on its xRatio. For 0.05, x is 0.05w - 0.09w =
    // -0.04w, so the first block starts just left of the canvas.
    buildings.forEach { (xRatio, heightRatio) ->
        val bw = w * 0.18f
        val x = w * xRatio - bw / 2f
        val top = h * heightRatio
        drawScope.drawRect(
            color = Color(0xFF121424),
            topLeft = Offset(x, top),
            size = Size(bw, h - top)
        )
        // The window grid uses fixed pixel offsets (12 px between columns, 16 px between rows), so
        // it does not scale with the canvas. For each row exactly one of the three columns has
        // (row + col) % 3 == 0, which leaves 14 of the 21 windows lit.
        repeat(7) { row ->
            repeat(3) { col ->
                val lit = (row + col) % 3 != 0
                if (lit) {
                    drawScope.drawCircle(
                        color = Color(0xFFFFD166).copy(alpha = 0.8f),
                        radius = 2.5f,
                        center = Offset(x + 8f + col * 12f, top + 12f + row * 16f)
                    )
                }
            }
        }
    }
}

private fun drawDesertGold(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFFE29578),
                Color(0xFFFFDDD2),
                Color(0xFFE29578),
                Color(0xFFD48B38)
            )
        )
    )
    // A single cubic dune runs from mid-left to 0.45h at the right edge and is filled down to the
    // bottom.
    val dune = Path().apply {
        moveTo(0f, h * 0.5f)
        cubicTo(w * 0.4f, h * 0.35f, w * 0.7f, h * 0.65f, w, h * 0.45f)
        lineTo(w, h)
        lineTo(0f, h)
        close()
    }
    drawScope.drawPath(dune, Color(0xFFBC6C25))
}

private fun drawNeonCyber(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF0D0221),
                Color(0xFF0F084B),
                Color(0xFF26408B)
            )
        )
    )
    // In each glow the second color has a zero alpha byte, so the glow fades to transparent rather
    // than ending in a hard edge. The two glows overlap near the center.
    drawScope.drawCircle(
        brush = Brush.radialGradient(
            listOf(Color(0xFFFF007F), Color(0x00FF007F))
        ),
        radius = w * 0.45f,
        center = Offset(w * 0.5f, h * 0.4f)
    )
    drawScope.drawCircle(
        brush = Brush.radialGradient(
            listOf(Color(0xFF00F0FF), Color(0x0000F0FF))
        ),
        radius = w * 0.35f,
        center = Offset(w * 0.6f, h * 0.6f)
    )
}

private fun drawArcticGlacier(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFFBDE0FE),
                Color(0xFFA2D2FF),
                Color(0xFFE3F2FD),
                Color(0xFF48CAE4)
            )
        )
    )
    // This polygon is built like the mountain ridges: it starts and ends on the bottom edge and is
    // translucent at 0.7 alpha, so the gradient behind it shows through.
    val iceBlock = Path().apply {
        moveTo(0f, h)
        lineTo(w * 0.2f, h * 0.4f)
        lineTo(w * 0.45f, h * 0.65f)
        lineTo(w * 0.75f, h * 0.35f)
        lineTo(w, h * 0.55f)
        lineTo(w, h)
        close()
    }
    drawScope.drawPath(iceBlock, Color(0xFF0096C7).copy(alpha = 0.7f))
}

private fun drawAutumnLeaves(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF6B2D21),
                Color(0xFF9E3A14),
                Color(0xFFD35400),
                Color(0xFFF39C12)
            )
        )
    )
    // Two translucent circles. Where they overlap, their colors blend over the gradient.
    drawScope.drawCircle(
        color = Color(0xFFE67E22).copy(alpha = 0.5f),
        radius = w * 0.25f,
        center = Offset(w * 0.3f, h * 0.4f)
    )
    drawScope.drawCircle(
        color = Color(0xFFC0392B).copy(alpha = 0.4f),
        radius = w * 0.3f,
        center = Offset(w * 0.75f, h * 0.6f)
    )
}

private fun drawNightSky(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF05050D),
                Color(0xFF0D0F21),
                Color(0xFF141738)
            )
        )
    )
    // The moon's radius scales with width (0.12w), while each star below is a fixed 2 px dot.
    drawScope.drawCircle(
        color = Color(0xFFFFFDE7),
        radius = w * 0.12f,
        center = Offset(w * 0.8f, h * 0.25f)
    )
    // Nine star positions given as x and y fractions of the canvas.
    listOf(
        0.15f to 0.15f, 0.35f to 0.10f, 0.55f to 0.20f,
        0.25f to 0.35f, 0.45f to 0.45f, 0.65f to 0.35f,
        0.12f to 0.55f, 0.78f to 0.52f, 0.90f to 0.18f
    ).forEach { (x, y) ->
        drawScope.drawCircle(Color.White.copy(alpha = 0.9f), 2f, Offset(w * x, h * y))
    }
}

private fun drawCherryBlossom(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFFFAD2E1),
                Color(0xFFFDE2E4),
                Color(0xFFFFF1E6),
                Color(0xFFE2ECE9)
            )
        )
    )
    // Two translucent blossoms. The second is smaller and sits higher and to the right.
    drawScope.drawCircle(
        color = Color(0xFFFF9BBB).copy(alpha = 0.6f),
        radius = w * 0.20f,
        center = Offset(w * 0.3f, h * 0.45f)
    )
    drawScope.drawCircle(
        color = Color(0xFFFF70A6).copy(alpha = 0.4f),
        radius = w * 0.16f,
        center = Offset(w * 0.65f, h * 0.35f)
    )
}

private fun drawAbstractGradient(drawScope: DrawScope) {
    // With no start or end given, the linear gradient runs diagonally from the top-left corner to
    // the bottom-right corner.
    drawScope.drawRect(
        brush = Brush.linearGradient(
            listOf(
                Color(0xFF833AB4),
                Color(0xFFFD1D1D),
                Color(0xFFFCB045)
            )
        )
    )
}

private fun drawCoffeeWarmth(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF3E2723),
                Color(0xFF4E342E),
                Color(0xFF6D4C41),
                Color(0xFF8D6E63)
            )
        )
    )
    // One soft circle, centered, with a radius of a quarter of the width.
    drawScope.drawCircle(
        color = Color(0xFFD7CCC8).copy(alpha = 0.35f),
        radius = w * 0.25f,
        center = Offset(w * 0.5f, h * 0.5f)
    )
}

private fun drawArchitectureMinimal(drawScope: DrawScope) {
    val w = drawScope.size.width
    val h = drawScope.size.height
    drawScope.drawRect(
        brush = Brush.linearGradient(
            listOf(
                Color(0xFF2C3E50),
                Color(0xFF4CA1AF)
            )
        )
    )
    // The diagonal runs from the top-left corner to (w, 0.6h), and the area below it is darkened.
    val diag = Path().apply {
        moveTo(0f, 0f)
        lineTo(w, h * 0.6f)
        lineTo(w, h)
        lineTo(0f, h)
        close()
    }
    drawScope.drawPath(diag, Color(0xFF1A252F).copy(alpha = 0.7f))
}

/**
 * Gradient only, with no shapes drawn on top.
 */
private fun drawVintageSepia(drawScope: DrawScope) {
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF704214),
                Color(0xFF8B5A2B),
                Color(0xFFCD853F),
                Color(0xFFF5DEB3)
            )
        )
    )
}

/**
 * Gradient only, like the sepia, palm and ember painters.
 */
private fun drawEmeraldLake(drawScope: DrawScope) {
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF0F3443),
                Color(0xFF1E5B53),
                Color(0xFF34E89E)
            )
        )
    )
}

/**
 * The radius is 0.8 times the width. On a square canvas the corners lie about 0.707w from the
 * center, which is within the radius, so the whole gradient stays visible.
 */
private fun drawDeepSpace(drawScope: DrawScope) {
    val colors = listOf(Color(0xFF6A0572), Color(0xFF1A0826), Color(0xFF000000))
    drawScope.drawRect(
        brush = Brush.radialGradient(
            colors = colors,
            center = Offset(drawScope.size.width * 0.5f, drawScope.size.height * 0.5f),
            radius = drawScope.size.width * 0.8f
        )
    )
}

/**
 * Gradient only, with the color stops ordered top to bottom.
 */
private fun drawTropicalPalm(drawScope: DrawScope) {
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFFF77F00),
                Color(0xFFFCBF49),
                Color(0xFFEAE2B7),
                Color(0xFF003049)
            )
        )
    )
}

/**
 * Gradient only, a four-stop vertical fill across the whole canvas.
 */
private fun drawFireEmber(drawScope: DrawScope) {
    drawScope.drawRect(
        brush = Brush.verticalGradient(
            listOf(
                Color(0xFF2B0000),
                Color(0xFF5E1104),
                Color(0xFF9E2A2B),
                Color(0xFFFF5400)
            )
        )
    )
}

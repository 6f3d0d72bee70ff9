/*
 * Declares the app's fixed colors as top-level Compose Color constants, grouped into brand,
 * per-theme and viewer palettes; Theme.kt builds its Material color schemes from the Cyber,
 * Amoled, Sunset and Light groups plus BrandPrimary and BrandSecondary. Each literal is
 * 0xAARRGGBB, so the leading byte is the alpha.
 */
package com.caltarex.gallery.ui.theme

import androidx.compose.ui.graphics.Color

// ─── Brand Accents ─────────────────────────────────────────────────

val BrandPrimary = Color(0xFF00F2FE)
val BrandSecondary = Color(0xFF4FACFE)
val BrandTertiary = Color(0xFF7F00FF)
val FavoriteHeart = Color(0xFFFF3B69)
/**
 * Alpha 0xCC is 204 of 255, about 80% opaque, so content behind the play badge still shows
 * faintly.
 */
val PlayIndicatorBg = Color(0xCC000000)
val PlayIndicatorIcon = Color(0xFFFFFFFF)

// ─── Cyber Neon Theme ──────────────────────────────────────────────

val CyberBackground = Color(0xFF07090E)
val CyberSurface = Color(0xFF111623)
val CyberSurfaceVariant = Color(0xFF1A2032)
val CyberBorder = Color(0xFF252D47)
val CyberTextPrimary = Color(0xFFF8FAFC)
val CyberTextSecondary = Color(0xFF94A3B8)

// ─── AMOLED Black Theme ────────────────────────────────────────────

val AmoledBackground = Color(0xFF000000)
/**
 * Surfaces sit just above pure black, so cards stay distinguishable from the background.
 */
val AmoledSurface = Color(0xFF0A0A0A)
val AmoledSurfaceVariant = Color(0xFF141414)
val AmoledBorder = Color(0xFF222222)
val AmoledTextPrimary = Color(0xFFFFFFFF)
val AmoledTextSecondary = Color(0xFFA0A0A0)
val AmoledPrimary = Color(0xFF00E5FF)

// ─── Sunset Violet Theme ───────────────────────────────────────────

val SunsetBackground = Color(0xFF0D0714)
val SunsetSurface = Color(0xFF180D26)
val SunsetSurfaceVariant = Color(0xFF241438)
val SunsetBorder = Color(0xFF361F54)
val SunsetTextPrimary = Color(0xFFFAF5FF)
val SunsetTextSecondary = Color(0xFFC084FC)
val SunsetPrimary = Color(0xFFE100FF)
/**
 * Same ARGB value as BrandTertiary, but a separate constant; changing one does not change the
 * other.
 */
val SunsetSecondary = Color(0xFF7F00FF)

// ─── Light Theme ───────────────────────────────────────────────────

val LightBackground = Color(0xFFF7F8FC)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFEFF1F8)
val LightBorder = Color(0xFFE0E3EE)
val LightTextPrimary = Color(0xFF12141D)
val LightTextSecondary = Color(0xFF52596E)
val LightTextMuted = Color(0xFF8A92A6)
val LightPrimary = Color(0xFF3E7BFA)

// ─── Viewer ────────────────────────────────────────────────────────

val ViewerCanvas = Color(0xFF000000)
/**
 * Alpha 0x99 is 153 of 255, about 60% opaque black.
 */
val ViewerOverlayBg = Color(0x99000000)
/**
 * Alpha 0x66 is 102 of 255, about 40% opaque over a dark blue-grey base.
 */
val ViewerControlBg = Color(0x661A1D27)

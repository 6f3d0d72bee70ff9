/*
 * Maps a ThemeMode to one of four Material 3 color schemes built from the Color.kt constants,
 * installs it through MaterialTheme with Typography, and paints the system status and navigation
 * bars to match. The scheme and a dark flag are chosen together on each recomposition; the flag
 * decides whether bar icons are drawn dark or light. Window changes run in a SideEffect after
 * composition and are skipped in edit-mode previews or when the context is not an Activity.
 */
package com.caltarex.gallery.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.caltarex.gallery.data.model.ThemeMode

/**
 * onPrimary and onSecondary reuse the background color, so text on accent fills is near-black;
 * both containers share the surface variant. Roles not listed keep the darkColorScheme defaults.
 */
private val CyberColorScheme = darkColorScheme(
    primary = BrandPrimary,
    onPrimary = CyberBackground,
    primaryContainer = CyberSurfaceVariant,
    onPrimaryContainer = CyberTextPrimary,
    secondary = BrandSecondary,
    onSecondary = CyberBackground,
    secondaryContainer = CyberSurfaceVariant,
    onSecondaryContainer = CyberTextPrimary,
    background = CyberBackground,
    onBackground = CyberTextPrimary,
    surface = CyberSurface,
    onSurface = CyberTextPrimary,
    surfaceVariant = CyberSurfaceVariant,
    onSurfaceVariant = CyberTextSecondary,
    outline = CyberBorder,
)

/**
 * Same role layout as the Cyber scheme, with a pure black background and AmoledPrimary; secondary
 * stays BrandSecondary.
 */
private val AmoledColorScheme = darkColorScheme(
    primary = AmoledPrimary,
    onPrimary = AmoledBackground,
    primaryContainer = AmoledSurfaceVariant,
    onPrimaryContainer = AmoledTextPrimary,
    secondary = BrandSecondary,
    onSecondary = AmoledBackground,
    secondaryContainer = AmoledSurfaceVariant,
    onSecondaryContainer = AmoledTextPrimary,
    background = AmoledBackground,
    onBackground = AmoledTextPrimary,
    surface = AmoledSurface,
    onSurface = AmoledTextPrimary,
    surfaceVariant = AmoledSurfaceVariant,
    onSurfaceVariant = AmoledTextSecondary,
    outline = AmoledBorder,
)

/**
 * Unlike the other dark schemes, secondary comes from the Sunset palette instead of
 * BrandSecondary.
 */
private val SunsetColorScheme = darkColorScheme(
    primary = SunsetPrimary,
    onPrimary = SunsetBackground,
    primaryContainer = SunsetSurfaceVariant,
    onPrimaryContainer = SunsetTextPrimary,
    secondary = SunsetSecondary,
    onSecondary = SunsetBackground,
    secondaryContainer = SunsetSurfaceVariant,
    onSecondaryContainer = SunsetTextPrimary,
    background = SunsetBackground,
    onBackground = SunsetTextPrimary,
    surface = SunsetSurface,
    onSurface = SunsetTextPrimary,
    surfaceVariant = SunsetSurfaceVariant,
    onSurfaceVariant = SunsetTextSecondary,
    outline = SunsetBorder,
)

/**
 * Text on primary and secondary fills is white (LightSurface); LightTextMuted is not mapped to any
 * role here.
 */
private val LightColorScheme = lightColorScheme(
    primary = LightPrimary,
    onPrimary = LightSurface,
    primaryContainer = LightSurfaceVariant,
    onPrimaryContainer = LightTextPrimary,
    secondary = BrandSecondary,
    onSecondary = LightSurface,
    secondaryContainer = LightSurfaceVariant,
    onSecondaryContainer = LightTextPrimary,
    background = LightBackground,
    onBackground = LightTextPrimary,
    surface = LightSurface,
    onSurface = LightTextPrimary,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightTextSecondary,
    outline = LightBorder,
)

@Composable
fun CaltarexGalleryTheme(
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    content: @Composable () -> Unit,
) {
    val systemInDark = isSystemInDarkTheme()
    // The dark flag is paired with the scheme rather than derived from it. For example, SYSTEM
    // with the device in dark mode yields Cyber and true, so the bars get light icons; SYSTEM
    // never selects Amoled or Sunset.
    val (colorScheme, isDark) = when (themeMode) {
        ThemeMode.SYSTEM -> if (systemInDark) CyberColorScheme to true else LightColorScheme to false
        ThemeMode.CYBER_NEON -> CyberColorScheme to true
        ThemeMode.AMOLED_BLACK -> AmoledColorScheme to true
        ThemeMode.SUNSET_VIOLET -> SunsetColorScheme to true
        ThemeMode.LIGHT -> LightColorScheme to false
    }
    val view = LocalView.current
    // isInEditMode is true in Android Studio previews, where there is no real window to change.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bar colors follow each theme
        // switch.
        SideEffect {
            // The as? cast yields null for a context that is not an Activity, and the bars are
            // then left unchanged.
            val window = (view.context as? Activity)?.window
            if (window != null) {
                window.statusBarColor = colorScheme.background.toArgb()
                window.navigationBarColor = colorScheme.background.toArgb()
                // A light appearance means dark icons, hence the negation: the Light theme (isDark
                // false) asks for dark status and navigation bar icons.
                WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = !isDark
                WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = !isDark
            }
        }
    }

    // Typography is not imported, so it comes from this same package.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content,
    )
}

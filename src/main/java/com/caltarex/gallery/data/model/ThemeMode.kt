/*
 * Lists the app's theme choices, each with a readable label.
 */
package com.caltarex.gallery.data.model

enum class ThemeMode(val displayName: String) {
    SYSTEM("System Default"),
    CYBER_NEON("Cyber Neon"),
    AMOLED_BLACK("AMOLED Pitch Black"),
    SUNSET_VIOLET("Sunset Violet"),
    LIGHT("Clean Light")
}

package com.caltarex.gallery.ui.theme

import androidx.compose.material3.Typography as MaterialTypography

/** The app's type scale (CaltarexGalleryTheme): material3's default styles. */
val Typography = MaterialTypography()

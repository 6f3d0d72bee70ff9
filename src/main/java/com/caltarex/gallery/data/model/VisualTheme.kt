/*
 * Declares eighteen named visual theme constants that carry no properties or behaviour of their
 * own here.
 */
package com.caltarex.gallery.data.model

enum class VisualTheme {
    MOUNTAIN_SUNSET,
    OCEAN_WAVES,
    FOREST_MIST,
    CITY_LIGHTS,
    DESERT_GOLD,
    NEON_CYBER,
    ARCTIC_GLACIER,
    AUTUMN_LEAVES,
    NIGHT_SKY,
    CHERRY_BLOSSOM,
    ABSTRACT_GRADIENT,
    COFFEE_WARMTH,
    ARCHITECTURE_MINIMAL,
    VINTAGE_SEPIA,
    EMERALD_LAKE,
    DEEP_SPACE,
    TROPICAL_PALM,
    FIRE_EMBER
}

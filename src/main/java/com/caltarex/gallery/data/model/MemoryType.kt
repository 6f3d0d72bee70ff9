/*
 * Labels which kind of grouping each memory collection stands for.
 */
package com.caltarex.gallery.data.model

enum class MemoryType {
    MONTH_HIGHLIGHT,
    LAST_WEEKEND,
    ONE_YEAR_AGO,
    RECENTLY_ADDED,
    FAVORITES,
    SEASONAL
}

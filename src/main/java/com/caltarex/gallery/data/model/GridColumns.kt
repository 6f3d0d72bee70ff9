/*
 * Lists the selectable grid column counts, each paired with its label.
 */
package com.caltarex.gallery.data.model

enum class GridColumns(val count: Int, val displayName: String) {
    TWO(2, "2 Columns"),
    THREE(3, "3 Columns (Default)"),
    FOUR(4, "4 Columns"),
    FIVE(5, "5 Columns")
}

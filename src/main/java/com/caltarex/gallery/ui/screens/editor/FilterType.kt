package com.caltarex.gallery.ui.screens.editor

/** The preset filter looks offered in the editor's Filters tab. */
enum class FilterType(val displayName: String) {
    /**
     * ORIGINAL is the filter a fresh EditorState starts with.
     */
    ORIGINAL("Original"),
    VIVID("Vivid"),
    WARM("Warm"),
    COOL("Cool"),
    BW("B&W"),
    DRAMATIC("Dramatic"),
    FADE("Fade"),
    VINTAGE("Vintage"),
    SEPIA("Sepia"),
}

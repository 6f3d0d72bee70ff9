package com.caltarex.gallery.ui.screens.editor

/** Which sub-panel is active in the photo editor. */
enum class EditorCategory(val displayName: String) {
    /**
     * Declaration order fixes each entry's ordinal and entries order, so reordering changes both.
     */
    ADJUST("Adjust"),
    CROP("Crop"),
    ROTATE("Rotate"),
    FILTERS("Filters"),
    DRAW("Draw"),
    TEXT("Text"),
}

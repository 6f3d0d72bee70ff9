/*
 * Thin readers and writers that pull values out of, or put values into, the editor's Compose state
 * holders. Reading `.value` inside a composable subscribes that composable to later changes.
 * `updateState` is the single path by which an edit becomes an undoable step. Undo and redo in the
 * screen set the holders directly instead, so they don't push to history.
 */
package com.caltarex.gallery.ui.screens.editor

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

// Small readers and writers of the editor's state holders, used by the handlers and the screen.

internal fun editorStateOf(state: MutableState<EditorState>): EditorState = state.value
/**
 * Returns the slider values being dragged, which may not yet be committed to the editor state.
 */
internal fun adjustmentsOf(liveAdjustments: MutableState<AdjustmentValues>): AdjustmentValues = liveAdjustments.value
internal fun selectedCategoryOf(selectedCategory: MutableState<EditorCategory>): EditorCategory = selectedCategory.value
internal fun strokePointsOf(points: MutableState<List<DrawPoint>>): List<DrawPoint> = points.value
internal fun brushColorOf(brushColor: MutableState<Color>): Color = brushColor.value
internal fun brushSizeOf(brushSize: MutableFloatState): Float = brushSize.floatValue
internal fun eraserModeOf(isEraserMode: MutableState<Boolean>): Boolean = isEraserMode.value

internal fun setStrokePoints(points: MutableState<List<DrawPoint>>, newPoints: List<DrawPoint>) {
    points.value = newPoints
}

internal fun setBrushColor(brushColor: MutableState<Color>, color: Color) {
    brushColor.value = color
}

internal fun setEraserMode(isEraserMode: MutableState<Boolean>, enabled: Boolean) {
    isEraserMode.value = enabled
}

internal fun setSaving(isSaving: MutableState<Boolean>, saving: Boolean) {
    isSaving.value = saving
}

/** Commits [nextState] as a new edit: recorded for undo, shown, and the sliders follow it. */
internal fun updateState(
    history: EditorHistory,
    state: MutableState<EditorState>,
    liveAdjustments: MutableState<AdjustmentValues>,
    nextState: EditorState
) {
    // Pushing before showing keeps the history in step with what is on screen. Writing
    // liveAdjustments last makes the sliders match the committed state, so a slider left mid-way
    // can't keep a stale value.
    history.push(nextState)
    state.value = nextState
    liveAdjustments.value = nextState.adjustments
}

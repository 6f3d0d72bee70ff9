/*
 * Turns drag gestures into brush strokes while the DRAW category is selected. Each drag builds a
 * point list in currentStrokePoints: it starts fresh on drag start and grows on every move. At
 * drag end the list becomes a DrawStroke, which is appended to the editor state and then cleared.
 */
package com.caltarex.gallery.ui.screens.editor

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class DrawGestureHandler(
    private val selectedCategory: MutableState<EditorCategory>,
    private val currentStrokePoints: MutableState<List<DrawPoint>>,
    private val currentBrushColor: MutableState<Color>,
    private val currentBrushSize: MutableFloatState,
    private val isEraserMode: MutableState<Boolean>,
    private val state: MutableState<EditorState>,
    private val history: EditorHistory,
    private val liveAdjustments: MutableState<AdjustmentValues>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // The category is read once when this handler starts, and any other category skips gesture
        // detection.
        if (selectedCategoryOf(selectedCategory) != EditorCategory.DRAW) return
        // A touch at x=300 on a 600-pixel-wide canvas becomes 0.5, and dragging past the edge to
        // x=700 clamps to 1. onDrag marks each change consumed.
        detectDragGestures(
            onDragStart = { offset ->
                // Points are stored as ratios of the canvas size, clamped to [0, 1]
                setStrokePoints(currentStrokePoints, listOf(
                    DrawPoint(
                        x = (offset.x / size.width).coerceIn(0f, 1f),
                        y = (offset.y / size.height).coerceIn(0f, 1f)
                    )
                ))
            },
            onDrag = { change, _ ->
                change.consume()
                val newPoints = strokePointsOf(currentStrokePoints) + DrawPoint(
                    x = (change.position.x / size.width).coerceIn(0f, 1f),
                    y = (change.position.y / size.height).coerceIn(0f, 1f)
                )
                setStrokePoints(currentStrokePoints, newPoints)
            },
            onDragEnd = {
                if (strokePointsOf(currentStrokePoints).isNotEmpty()) {
                    // Color, size and eraser flag are read at drag end, so changing them mid-drag
                    // affects the whole stroke.
                    val newStroke = DrawStroke(
                        points = strokePointsOf(currentStrokePoints),
                        color = brushColorOf(currentBrushColor),
                        strokeWidthDp = brushSizeOf(currentBrushSize),
                        isEraser = eraserModeOf(isEraserMode)
                    )
                    val nextState = editorStateOf(state).copy(
                        strokes = editorStateOf(state).strokes + newStroke
                    )
                    updateState(history, state, liveAdjustments, nextState)
                    // Clearing happens only after the stroke is committed, so the next drag starts
                    // empty. A drag that ends with no points commits nothing.
                    setStrokePoints(currentStrokePoints, emptyList())
                }
            }
        )
    }
}

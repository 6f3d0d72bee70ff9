package com.caltarex.gallery.ui.screens.editor

/**
 * Bounded undo/redo stack for [EditorState] snapshots. Any *new* edit pushes whatever
 * was current onto the undo stack and clears the redo stack (you can't redo after
 * branching off a previous point). [maxCapacity] caps the undo stack; the oldest
 * entries drop off first.
 */
class EditorHistory(
    initialState: EditorState,
    private val maxCapacity: Int = 25,
) {
    private val undoStack = mutableListOf<EditorState>()
    private val redoStack = mutableListOf<EditorState>()

    var currentState: EditorState = initialState
        private set

    val canUndo: Boolean get() = undoStack.isNotEmpty()
    val canRedo: Boolean get() = redoStack.isNotEmpty()

    /** Records [newState] as the new current state, unless it is identical (no-op edit). */
    fun push(newState: EditorState) {
        // Uses EditorState's data-class equals, so an unchanged snapshot neither grows undo nor
        // clears redo.
        if (newState == currentState) return
        undoStack.add(currentState)
        // Checked after adding: with capacity 25, the 26th entry evicts index 0, leaving 25.
        if (undoStack.size > maxCapacity) {
            undoStack.removeAt(0) // drop the oldest entry
        }
        redoStack.clear()
        currentState = newState
    }

    /** Steps back one edit, or returns null if there is nothing to undo. */
    fun undo(): EditorState? {
        if (!canUndo) return null
        // Current goes to redo before popping, so redo() can return to it exactly.
        redoStack.add(currentState)
        val previous = undoStack.removeAt(undoStack.lastIndex)
        currentState = previous
        return previous
    }

    /** Re-applies a previously undone edit, or returns null if there is nothing to redo. */
    fun redo(): EditorState? {
        if (!canRedo) return null
        // Mirrors undo without clearing redo, so undo and redo can alternate freely.
        undoStack.add(currentState)
        val next = redoStack.removeAt(redoStack.lastIndex)
        currentState = next
        return next
    }
}

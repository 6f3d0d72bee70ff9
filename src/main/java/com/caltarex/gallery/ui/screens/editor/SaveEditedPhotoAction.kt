/*
 * Saves the edited photo with the live adjustments merged in. It clears the saving flag and shows
 * a toast, and only a non-null URI runs the success callback.
 */
package com.caltarex.gallery.ui.screens.editor

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

class SaveEditedPhotoAction(
    private val context: Context,
    private val onSavedSuccessfully: () -> Unit,
    private val state: MutableState<EditorState>,
    private val liveAdjustments: MutableState<AdjustmentValues>,
    private val isSaving: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // Live slider values replace the adjustments held in the stored state.
        val finalState = editorStateOf(state).copy(adjustments = adjustmentsOf(liveAdjustments))
        val resultUri = PhotoEditorHelper.saveEditedPhoto(context, finalState)
        setSaving(isSaving, false)

        if (resultUri != null) {
            Toast.makeText(context, "Edited photo saved", Toast.LENGTH_SHORT).show()
            onSavedSuccessfully.invoke()
        } else {
            Toast.makeText(context, "Failed to save photo", Toast.LENGTH_SHORT).show()
        }
    }
}

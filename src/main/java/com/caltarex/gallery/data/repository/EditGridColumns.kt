/*
 * Stores the chosen grid column setting as the enum constant's name, so renaming a constant
 * changes what is saved.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.repository.UserPreferencesRepository.PreferencesKeys.GRID_COLUMNS

internal suspend fun editGridColumns(
    preferences: MutablePreferences,
    columns: GridColumns
) {
    preferences[GRID_COLUMNS] = columns.name
}

package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

/**
 * On an I/O failure, readers get preferences with no keys set, not an exception.
 */
internal suspend fun backupPhotosCatch(
    collector: FlowCollector<Preferences>,
    exception: Throwable
) {
    if (exception is IOException) {
        // Read failures fall back to empty preferences; other errors propagate.
        collector.emit(emptyPreferences())
    } else {
        throw exception
    }
}

package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun backupVideosCatch(
    collector: FlowCollector<Preferences>,
    exception: Throwable
) {
    if (exception is IOException) {
        // Read failures fall back to empty preferences; other errors propagate.
        collector.emit(emptyPreferences())
    } else {
        // Rethrowing keeps cancellation and non-I/O errors from being turned into empty
        // preferences.
        throw exception
    }
}

package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun backupApiKeyCatch(
    collector: FlowCollector<Preferences>,
    exception: Throwable
) {
    if (exception is IOException) {
        // Read failures fall back to empty preferences; other errors propagate.
        collector.emit(emptyPreferences())
    } else {
        // Non-I/O errors, including coroutine cancellation, are rethrown rather than hidden as
        // empty preferences.
        throw exception
    }
}

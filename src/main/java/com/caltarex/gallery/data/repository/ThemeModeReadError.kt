package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/** Emits empty preferences when reading fails with an I/O error; rethrows anything else. */
internal suspend fun FlowCollector<Preferences>.handleThemeModeReadError(exception: Throwable) {
    // Only I/O failures become empty preferences; other errors, including cancellation, propagate
    // to the collector.
    if (exception is IOException) {
        emit(emptyPreferences())
    } else {
        throw exception
    }
}

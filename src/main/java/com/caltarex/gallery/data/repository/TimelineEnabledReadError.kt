package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/** Emits empty preferences when reading fails with an I/O error; rethrows anything else. */
internal suspend fun FlowCollector<Preferences>.handleTimelineEnabledReadError(exception: Throwable) {
    // An I/O failure becomes one empty-preferences emission, so readers see every key absent
    // rather than an error.
    if (exception is IOException) {
        emit(emptyPreferences())
    } else {
        throw exception
    }
}

package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

/**
 * An I/O failure yields preferences with no keys, so any stored user id reads as absent.
 */
internal suspend fun backupUserIdCatch(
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

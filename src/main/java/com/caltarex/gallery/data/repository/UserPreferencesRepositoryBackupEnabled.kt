package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Emitting empty preferences on a read failure makes every key read as absent instead of failing.
 */
internal suspend fun backupEnabledCatch(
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

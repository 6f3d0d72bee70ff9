/*
 * Catch handler for the preferences flow: an IOException emits empty preferences, and any other
 * error is rethrown.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun backupChargingOnlyCatch(
    collector: FlowCollector<Preferences>,
    exception: Throwable
) {
    if (exception is IOException) {
        // Every key then reads as absent.
        collector.emit(emptyPreferences())
    } else {
        throw exception
    }
}

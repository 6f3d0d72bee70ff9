/*
 * Recovers a Preferences flow from errors: an IOException becomes one emission of empty
 * Preferences, and any other exception is rethrown.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.backupWifiOnlyFallback(exception: Throwable) {
    if (exception is IOException) emit(emptyPreferences()) else throw exception
}

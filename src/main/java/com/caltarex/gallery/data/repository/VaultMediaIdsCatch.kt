/*
 * Matches Flow.catch's action type; when reading fails with an IOException, collectors get a
 * single empty Preferences in place of the error.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/** IOException -> empty preferences; other errors are passed on. */
internal suspend fun FlowCollector<Preferences>.catchVaultMediaIds(exception: Throwable) {
    if (exception is IOException) {
        emit(emptyPreferences())
    } else {
        // Any other exception type propagates unchanged to the collector.
        throw exception
    }
}

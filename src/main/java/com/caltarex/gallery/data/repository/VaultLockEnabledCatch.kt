/*
 * Catch handler for a Preferences flow: after an IOException it emits one empty Preferences, so
 * downstream key lookups see no stored value.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/** IOException -> empty preferences; other errors are passed on. */
internal suspend fun FlowCollector<Preferences>.catchVaultLockEnabled(exception: Throwable) {
    if (exception is IOException) {
        emit(emptyPreferences())
    } else {
        // Rethrowing keeps errors other than IOException, such as cancellation, from turning into
        // an empty snapshot.
        throw exception
    }
}

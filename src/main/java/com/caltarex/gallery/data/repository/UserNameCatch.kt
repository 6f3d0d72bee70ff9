/*
 * Used as a Flow catch action, this turns an IOException from a Preferences read into an empty
 * snapshot, in which every key lookup finds nothing.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/** IOException -> empty preferences; other errors are passed on. */
internal suspend fun FlowCollector<Preferences>.catchUserName(exception: Throwable) {
    if (exception is IOException) {
        emit(emptyPreferences())
    } else {
        // Non-IO errors still end the flow, so real faults are not hidden.
        throw exception
    }
}

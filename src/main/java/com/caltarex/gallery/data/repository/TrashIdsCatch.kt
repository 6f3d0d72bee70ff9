/*
 * Fits the action signature of kotlinx Flow's catch operator, so a failed Preferences read yields
 * one empty snapshot instead of ending the flow.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.FlowCollector

/** IOException -> empty preferences; other errors are passed on. */
internal suspend fun FlowCollector<Preferences>.catchTrashIds(exception: Throwable) {
    if (exception is IOException) {
        emit(emptyPreferences())
    } else {
        // Any other failure, including cancellation, is rethrown rather than masked as missing
        // data.
        throw exception
    }
}

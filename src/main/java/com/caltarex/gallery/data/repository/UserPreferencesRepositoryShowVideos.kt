package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.handleVideosError(exception: Throwable) {
    if (exception is IOException) {
        // On a read failure, emit empty preferences so the defaults apply.
        emit(emptyPreferences())
    } else {
        // Any other error is rethrown, so only I/O failures fall back to defaults.
        throw exception
    }
}

/*
 * Forwards the custom albums JSON string from each Preferences value to the wrapped collector.
 */
package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class CustomAlbumsJsonCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key becomes "[]", an empty JSON array, instead of null.
        collector.emit(value[UserPreferencesRepository.PreferencesKeys.CUSTOM_ALBUMS_JSON] ?: "[]")
    }
}

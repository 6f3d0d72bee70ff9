package com.caltarex.gallery.data.repository

import androidx.datastore.preferences.core.Preferences
import com.caltarex.gallery.data.model.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Wraps [upstream] and maps [Preferences] to [ThemeMode], defaulting to [ThemeMode.SYSTEM]. */
class MappedThemeModeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<ThemeMode> {
    override suspend fun collect(collector: FlowCollector<ThemeMode>) {
        upstream.collect { prefs ->
            val mode = try {
                // valueOf throws when the stored name matches no constant
                prefs[UserPreferencesRepository.PreferencesKeys.THEME_MODE]?.let { ThemeMode.valueOf(it) } ?: ThemeMode.SYSTEM
            } catch (_: Exception) {
                // An unknown stored name yields SYSTEM instead of ending collection with an
                // exception.
                ThemeMode.SYSTEM
            }
            // Emitting outside the try keeps downstream collector exceptions from being swallowed
            // as SYSTEM.
            collector.emit(mode)
        }
    }
}

/*
 * Gives WorkManager default settings through Configuration.Provider, so WorkManager initialises
 * lazily from this Application the first time it is requested.
 */
package com.caltarex.gallery

import android.app.Application
import androidx.work.Configuration

/**
 * The application: WorkManager (the backup worker) is initialised on first use with this
 * configuration, as no library manifest brings its start-up initializer.
 */
class CaltarexGalleryApp : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}

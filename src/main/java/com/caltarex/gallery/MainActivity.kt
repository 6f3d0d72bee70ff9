/*
 * Wires the app together by hand at launch. One preferences repository over the shared DataStore
 * feeds the media, album, vault, people and backup repositories, and one StorageAnalysisRepository
 * is shared with the cleanup repository. All of them go into MainViewModelFactory. The ViewModel's
 * theme flow is collected inside setContent, so a theme change recomposes the whole tree.
 */
package com.caltarex.gallery

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.rememberNavController
import com.caltarex.gallery.data.backup.db.BackupDatabase
import com.caltarex.gallery.data.repository.AlbumRepository
import com.caltarex.gallery.data.repository.CaltarexBackupRepository
import com.caltarex.gallery.data.repository.CleanupRepository
import com.caltarex.gallery.data.repository.DeviceMediaRepository
import com.caltarex.gallery.data.repository.MemoriesRepository
import com.caltarex.gallery.data.repository.PeopleRepository
import com.caltarex.gallery.data.repository.StorageAnalysisRepository
import com.caltarex.gallery.data.repository.UserPreferencesRepository
import com.caltarex.gallery.data.repository.VaultRepository
import com.caltarex.gallery.ui.MainViewModel
import com.caltarex.gallery.ui.MainViewModelFactory
import com.caltarex.gallery.ui.navigation.NavGraph
import com.caltarex.gallery.ui.theme.CaltarexGalleryTheme

/**
 * The launcher: builds the app's repositories over the device (DataStore, MediaStore, the backup
 * database and server), gets MainViewModel through its factory and shows the navigation graph in
 * the theme the user chose.
 */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // applicationContext, so no repository keeps the activity alive after it is destroyed.
        val context = applicationContext
        // dataStoreFor returns the process-wide store, the same one the backup worker opens
        // through the Context constructor.
        val preferences = UserPreferencesRepository(UserPreferencesRepository.dataStoreFor(context))
        val mediaRepository = DeviceMediaRepository(context, preferences)
        val storageAnalysisRepository = StorageAnalysisRepository()
        // The backup repository reads device media through mediaRepository and its settings
        // through the same preferences instance.
        val backupRepository = CaltarexBackupRepository(context, BackupDatabase(context), preferences, mediaRepository)
        val factory = MainViewModelFactory(
            mediaRepository,
            AlbumRepository(preferences),
            MemoriesRepository(),
            storageAnalysisRepository,
            VaultRepository(preferences),
            preferences,
            PeopleRepository(preferences),
            CleanupRepository(storageAnalysisRepository),
            backupRepository
        )
        // The provider returns the existing instance after a configuration change, so the factory
        // only builds MainViewModel the first time.
        val viewModel = ViewModelProvider(this, factory)[MainViewModel::class.java]

        setContent {
            // collectAsState starts from the flow's initial value and recomposes the theme on each
            // change.
            val themeMode by viewModel.themeMode.collectAsState()
            CaltarexGalleryTheme(themeMode = themeMode) {
                // The app's graph: the bottom bar and every destination of Screen.kt
                NavGraph(viewModel = viewModel, navController = rememberNavController())
            }
        }
    }
}

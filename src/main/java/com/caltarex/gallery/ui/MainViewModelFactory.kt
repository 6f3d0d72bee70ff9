/*
 * Builds MainViewModel instances for ViewModelProvider from the nine repositories given at
 * construction. The provider calls create with the requested class, and the factory rejects any
 * class that MainViewModel cannot be assigned to.
 */
package com.caltarex.gallery.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltarex.gallery.data.repository.AlbumRepository
import com.caltarex.gallery.data.repository.BackupRepository
import com.caltarex.gallery.data.repository.CleanupRepository
import com.caltarex.gallery.data.repository.MediaRepository
import com.caltarex.gallery.data.repository.MemoriesRepository
import com.caltarex.gallery.data.repository.PeopleRepository
import com.caltarex.gallery.data.repository.StorageAnalysisRepository
import com.caltarex.gallery.data.repository.UserPreferencesRepository
import com.caltarex.gallery.data.repository.VaultRepository

class MainViewModelFactory(
    private val repository: MediaRepository,
    private val albumRepository: AlbumRepository,
    private val memoriesRepository: MemoriesRepository,
    private val storageAnalysisRepository: StorageAnalysisRepository,
    private val vaultRepository: VaultRepository,
    private val preferencesRepository: UserPreferencesRepository,
    private val peopleRepository: PeopleRepository,
    private val cleanupRepository: CleanupRepository,
    private val backupRepository: BackupRepository
) : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked at compile time and holds only because the isAssignableFrom check
     * above guarantees that MainViewModel fits T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes, so a request for ViewModel::class.java also
        // returns a MainViewModel.
        if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
            // Arguments are positional and must follow MainViewModel's constructor order; each
            // call makes a new instance sharing the same repository objects.
            return MainViewModel(
                repository,
                albumRepository,
                memoriesRepository,
                storageAnalysisRepository,
                vaultRepository,
                preferencesRepository,
                peopleRepository,
                cleanupRepository,
                backupRepository
            ) as T
        }
        // Reached for any other class, for example an unrelated ViewModel subclass.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}

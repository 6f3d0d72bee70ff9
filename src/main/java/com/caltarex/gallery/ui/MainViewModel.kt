/*
 * Exposes the gallery's screen state as StateFlows and turns UI actions into calls on the
 * repositories. Most derived state starts from mediaTimeline, which follows the current filter and
 * the vault id flow. Date sections, memories, storage and cleanup figures, people and places are
 * each recomputed off the main thread whenever the timeline emits. One selection set is shared by
 * the bulk actions, which read it when their coroutine runs and clear it after the repository
 * call. Every exposed flow uses WhileSubscribed(5000), so its upstream runs only while collected,
 * and its value stays at the initial default until the first emission.
 */
package com.caltarex.gallery.ui

import android.app.PendingIntent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.caltarex.gallery.data.backup.model.BackupItem
import com.caltarex.gallery.data.backup.model.BackupStats
import com.caltarex.gallery.data.model.Album
import com.caltarex.gallery.data.model.CleanupMetrics
import com.caltarex.gallery.data.model.CustomAlbum
import com.caltarex.gallery.data.model.DateSection
import com.caltarex.gallery.data.model.DuplicateGroup
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.MediaFilterType
import com.caltarex.gallery.data.model.MediaItem
import com.caltarex.gallery.data.model.MediaType
import com.caltarex.gallery.data.model.MemoryCollection
import com.caltarex.gallery.data.model.PersonGroup
import com.caltarex.gallery.data.model.QualitySuggestion
import com.caltarex.gallery.data.model.SimilarPhotoGroup
import com.caltarex.gallery.data.model.StorageBreakdown
import com.caltarex.gallery.data.model.ThemeMode
import com.caltarex.gallery.data.repository.AlbumRepository
import com.caltarex.gallery.data.repository.BackupRepository
import com.caltarex.gallery.data.repository.CleanupRepository
import com.caltarex.gallery.data.repository.MediaRepository
import com.caltarex.gallery.data.repository.MemoriesRepository
import com.caltarex.gallery.data.repository.PeopleRepository
import com.caltarex.gallery.data.repository.StorageAnalysisRepository
import com.caltarex.gallery.data.repository.UserPreferencesRepository
import com.caltarex.gallery.data.repository.VaultRepository
import com.caltarex.gallery.ui.screens.places.LocationGroup
import com.caltarex.gallery.util.PermissionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Two of the repositories are internal rather than private, so code in the same module can call
 * them directly as well as through the flows built here.
 */
class MainViewModel(
    private val repository: MediaRepository,
    private val albumRepository: AlbumRepository,
    private val memoriesRepository: MemoriesRepository,
    internal val storageAnalysisRepository: StorageAnalysisRepository,
    private val vaultRepository: VaultRepository,
    private val preferencesRepository: UserPreferencesRepository,
    private val peopleRepository: PeopleRepository,
    internal val cleanupRepository: CleanupRepository,
    private val backupRepository: BackupRepository
) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the upstream alive for five seconds after the last collector
     * leaves, so a short gap such as a configuration change does not restart it. False is shown
     * until the stored flag is read.
     */
    val isOnboardingCompleted: StateFlow<Boolean> = repository.getIsOnboardingCompleted()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val userName: StateFlow<String> = repository.userName
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    /**
     * Stays DENIED until updatePermissionStatus reports the real status.
     */
    private val _permissionStatus = MutableStateFlow(PermissionStatus.DENIED)
    val permissionStatus: StateFlow<PermissionStatus> = _permissionStatus.asStateFlow()

    /**
     * Drives mediaTimeline, so each change made through setFilterType swaps the upstream query.
     */
    private val _filterType = MutableStateFlow(MediaFilterType.ALL)
    val filterType: StateFlow<MediaFilterType> = _filterType.asStateFlow()

    /**
     * flatMapLatest cancels the query for the previous filter when a new filter arrives, so only
     * the newest filter's list reaches collectors. The vault id flow is handed to the repository
     * as a flow, not as a snapshot.
     */
    val mediaTimeline: StateFlow<List<MediaItem>> = _filterType.flatMapLatest { filter ->
        repository.getMediaSortedByDateDesc(filter, vaultRepository.vaultMediaIds)
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Regrouping runs on Dispatchers.Default each time the timeline emits, so changing the filter
     * also rebuilds the sections.
     */
    val mediaSections: StateFlow<List<DateSection>> = mediaTimeline
        .map { items -> repository.groupMediaByDate(items) }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * flowOn moves only the upstream collection to Dispatchers.Default, and stateIn then holds the
     * latest list for the UI.
     */
    val albums: StateFlow<List<Album>> = repository.albums
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val customAlbums: StateFlow<List<CustomAlbum>> = albumRepository.customAlbums
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val favorites: StateFlow<List<MediaItem>> = repository.favorites
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val trashItems: StateFlow<List<MediaItem>> = repository.trash
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Written on every keystroke by setSearchQuery, and searchResults reacts to each change.
     */
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * A blank query, including one made only of spaces, yields an empty list without calling the
     * repository. A newer query cancels the search still running for the previous one.
     */
    val searchResults: StateFlow<List<MediaItem>> = _searchQuery
        .flatMapLatest { query ->
            if (query.isBlank()) {
                flowOf(emptyList())
            } else {
                repository.searchMedia(query, vaultRepository.vaultMediaIds)
            }
        }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val recentSearches: StateFlow<List<String>> = preferencesRepository.recentSearches
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val themeMode: StateFlow<ThemeMode> = repository.themeMode
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ThemeMode.SYSTEM)

    val gridColumns: StateFlow<GridColumns> = repository.gridColumns
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), GridColumns.THREE)

    val showVideos: StateFlow<Boolean> = repository.showVideos
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val memoriesEnabled: StateFlow<Boolean> = preferencesRepository.memoriesEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val timelineEnabled: StateFlow<Boolean> = preferencesRepository.timelineEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    /**
     * Recomputed whenever any of the three inputs emits. When memories are disabled,
     * generateMemories is not called at all. Favorite ids are turned into a set before they are
     * handed over.
     */
    val memories: StateFlow<List<MemoryCollection>> = combine(
        mediaTimeline,
        favorites,
        memoriesEnabled
    ) { timeline, favs, enabled ->
        if (enabled) memoriesRepository.generateMemories(timeline, favs.map { it.id }.toSet()) else emptyList()
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * StorageBreakdown() is the value shown until the first calculation finishes. Any change to
     * the timeline or the trash triggers a full recalculation.
     */
    val storageBreakdown: StateFlow<StorageBreakdown> = combine(
        mediaTimeline,
        trashItems
    ) { timeline, trash ->
        storageAnalysisRepository.calculateStorageBreakdown(timeline, trash)
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), StorageBreakdown())

    /**
     * Each cleanup flow maps the same timeline on its own. One timeline emission therefore runs
     * findDuplicates, findSimilarPhotos, getQualitySuggestions and getLargeFiles once each, but
     * only for the flows that currently have collectors.
     */
    val duplicateGroups: StateFlow<List<DuplicateGroup>> = mediaTimeline
        .map { cleanupRepository.findDuplicates(it) }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val similarPhotoGroups: StateFlow<List<SimilarPhotoGroup>> = mediaTimeline
        .map { cleanupRepository.findSimilarPhotos(it) }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val qualitySuggestions: StateFlow<List<QualitySuggestion>> = mediaTimeline
        .map { cleanupRepository.getQualitySuggestions(it) }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Like storageBreakdown, this needs both timeline and trash, and combine waits until each has
     * emitted once before the first calculation.
     */
    val cleanupMetrics: StateFlow<CleanupMetrics> = combine(
        mediaTimeline,
        trashItems
    ) { timeline, trash ->
        cleanupRepository.calculateCleanupMetrics(timeline, trash)
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), CleanupMetrics())

    val largeFiles: StateFlow<List<MediaItem>> = mediaTimeline
        .map { cleanupRepository.getLargeFiles(it) }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * A fresh people flow is requested for every timeline, and the flow built for an older
     * timeline is cancelled.
     */
    val peopleGroups: StateFlow<List<PersonGroup>> = mediaTimeline
        .flatMapLatest { timeline ->
            peopleRepository.getPeople(timeline)
        }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Read by vaultItems below and also exposed to the UI. It is empty until the vault ids are
     * first read.
     */
    val vaultMediaIds: StateFlow<Set<String>> = vaultRepository.vaultMediaIds
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptySet())

    /**
     * This is recomputed when either the vault id set or the media changes. The timeline leaves
     * vaulted items out, so they are looked up among all media.
     */
    val vaultItems: StateFlow<List<MediaItem>> = combine(
        vaultMediaIds,
        repository.getMediaItems(MediaFilterType.ALL)
    ) { ids, timeline ->
        vaultRepository.getVaultItems(ids, timeline)
    }.flowOn(Dispatchers.Default).stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Items with hasLocation but no name are grouped under "Unknown Location". groupBy keeps
     * first-appearance order, and the sort is stable, so groups with equal counts stay in timeline
     * order. The first item of each group is its cover. Example: 5 items
     * named "Paris" and 2 unnamed items give Paris (5) first, then Unknown Location (2).
     */
    val locationGroups: StateFlow<List<LocationGroup>> = mediaTimeline
        .map { items ->
            items.filter { it.hasLocation || it.locationName != null }
                .groupBy { it.locationName ?: "Unknown Location" }
                .map { (name, list) ->
                    val first = list.first()
                    // The filter also keeps items that have a name while hasLocation is false, so
                    // a named item is grouped under its name in either case.
                    LocationGroup(
                        locationName = name,
                        items = list,
                        coverItem = first
                    )
                }
                .sortedByDescending { it.items.size }
        }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Ids of the items picked in selection mode. Each change replaces the whole set rather than
     * mutating it in place.
     */
    private val _selectedIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedIds: StateFlow<Set<String>> = _selectedIds.asStateFlow()

    /**
     * combine with a single flow passes its values as an array, so ids[0] is the current selection
     * set. Selection mode is on while that set holds at least one id.
     */
    val isSelectionMode: StateFlow<Boolean> = combine(
        _selectedIds
    ) { ids ->
        ids[0].isNotEmpty()
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Backup State
    val backupStats: StateFlow<BackupStats> = backupRepository.backupStats
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), BackupStats())

    val recentBackupItems: StateFlow<List<BackupItem>> = backupRepository.recentBackupItems
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val isBackingUp: StateFlow<Boolean> = backupRepository.isBackingUp
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Each backup preference flow carries its own default until the stored value is read: backup
     * off, photos, videos and Wi-Fi-only on, charging-only off.
     */
    val backupEnabled: StateFlow<Boolean> = preferencesRepository.backupEnabled
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val backupPhotos: StateFlow<Boolean> = preferencesRepository.backupPhotos
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val backupVideos: StateFlow<Boolean> = preferencesRepository.backupVideos
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val backupWifiOnly: StateFlow<Boolean> = preferencesRepository.backupWifiOnly
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val backupChargingOnly: StateFlow<Boolean> = preferencesRepository.backupChargingOnly
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val backupApiKey: StateFlow<String> = preferencesRepository.backupApiKey
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    val deviceId: StateFlow<String> = preferencesRepository.deviceId
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "")

    /**
     * 0L is shown until the stored time is read.
     */
    val lastBackupTime: StateFlow<Long> = preferencesRepository.lastBackupTime
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0L)

    /**
     * The status is stored before any refresh starts, and media is reloaded only when the status
     * grants some access. A status without access leaves the current lists untouched.
     */
    fun updatePermissionStatus(status: PermissionStatus) {
        _permissionStatus.value = status
        if (status.hasAnyAccess) {
            repository.refreshMedia()
        }
    }

    /**
     * The three steps run in order inside one coroutine: the onboarding flag, then the trimmed
     * name, then ensureRegistered, so registration comes after the name is saved. For example, "
     * x  " is stored as "x".
     */
    fun completeOnboarding(name: String) {
        viewModelScope.launch {
            repository.setOnboardingCompleted(true)
            repository.setUserName(name.trim())
            backupRepository.ensureRegistered()
        }
    }

    /**
     * Trims and registers the same way as completeOnboarding, without touching the onboarding
     * flag.
     */
    fun updateUserName(name: String) {
        viewModelScope.launch {
            repository.setUserName(name.trim())
            backupRepository.ensureRegistered()
        }
    }

    /**
     * Backup state is reset before the profile preferences are cleared, and onComplete runs only
     * after both steps, on the coroutine's dispatcher. The default callback does nothing.
     */
    fun deleteUserProfile(onComplete: () -> Unit = {}) {
        viewModelScope.launch {
            backupRepository.resetAll()
            preferencesRepository.clearUserProfile()
            onComplete()
        }
    }

    fun setFilterType(filter: MediaFilterType) {
        _filterType.value = filter
    }

    /**
     * Holds the pending delayed save, so each new qualifying query can cancel the one before it.
     */
    private var recentSearchJob: Job? = null

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
        // Add to recent searches when sufficient length is typed and the query stays a second, so
        // the prefixes typed on the way are not kept
        if (query.isNotBlank() && query.length >= 3) {
            // Cancelling the earlier job is what drops the prefixes. For example, if "bea", "beac"
            // and "beach" are typed less than a second apart, only "beach" is saved, one second
            // after the last of them.
            recentSearchJob?.cancel()
            recentSearchJob = viewModelScope.launch {
                delay(1000)
                preferencesRepository.addRecentSearch(query)
            }
        }
    }

    fun clearRecentSearches() {
        viewModelScope.launch {
            preferencesRepository.clearRecentSearches()
        }
    }

    fun removeRecentSearch(query: String) {
        viewModelScope.launch {
            preferencesRepository.removeRecentSearch(query)
        }
    }

    /**
     * Unlike updatePermissionStatus, this refreshes without checking the permission status.
     */
    fun refreshMedia() {
        repository.refreshMedia()
    }

    /**
     * A new set is built and assigned because a StateFlow drops a value equal to its current one.
     * Mutating the same set and setting it again would not notify collectors. Calling this twice
     * with the same id leaves the selection as it was.
     */
    fun toggleSelection(id: String) {
        val current = _selectedIds.value.toMutableSet()
        if (current.contains(id)) {
            current.remove(id)
        } else {
            current.add(id)
        }
        _selectedIds.value = current
    }

    /**
     * Acts as a toggle by count. If the number of selected ids equals the number of items, the
     * selection is cleared; otherwise every item's id is selected. For example, 4 of 4 selected
     * clears the selection, while 2 of 4 selects all 4.
     */
    fun selectAll(allItems: List<MediaItem>) {
        if (_selectedIds.value.size == allItems.size) {
            _selectedIds.value = emptySet()
        } else {
            _selectedIds.value = allItems.map { it.id }.toSet()
        }
    }

    fun clearSelection() {
        _selectedIds.value = emptySet()
    }

    fun toggleFavorite(id: String) {
        viewModelScope.launch {
            repository.toggleFavorite(id)
        }
    }

    /**
     * The selection is read when the coroutine runs and cleared only after the repository call
     * returns. With nothing selected, nothing happens. The value true is passed for every id.
     */
    fun favoriteSelected() {
        viewModelScope.launch {
            val ids = _selectedIds.value
            if (ids.isNotEmpty()) {
                repository.toggleFavorites(ids, true)
                clearSelection()
            }
        }
    }

    /**
     * Follows the same read-then-clear pattern as favoriteSelected, moving the selected ids to
     * trash.
     */
    fun deleteSelected() {
        viewModelScope.launch {
            val ids = _selectedIds.value
            if (ids.isNotEmpty()) {
                repository.moveToTrash(ids)
                clearSelection()
            }
        }
    }

    /**
     * Wraps the single id in a one-element set and leaves the selection unchanged.
     */
    fun deleteSingle(id: String) {
        viewModelScope.launch {
            repository.moveToTrash(setOf(id))
        }
    }

    /**
     * The cleanup deletes pass the caller's set straight through and, unlike deleteSelected, do
     * not clear the selection.
     */
    fun deleteDuplicates(ids: Set<String>) {
        viewModelScope.launch {
            repository.moveToTrash(ids)
        }
    }

    fun deleteSimilarPhotos(ids: Set<String>) {
        viewModelScope.launch {
            repository.moveToTrash(ids)
        }
    }

    fun deleteLargeFiles(ids: Set<String>) {
        viewModelScope.launch {
            repository.moveToTrash(ids)
        }
    }

    /**
     * Runs synchronously on the caller's thread and returns whatever the repository builds, which
     * may be null.
     */
    fun createDeletePendingIntent(ids: Set<String>): PendingIntent? {
        return repository.createDeletePendingIntent(ids)
    }

    /**
     * Mirrors deleteSelected for the trash screen: it restores the selected ids, then clears the
     * selection.
     */
    fun restoreSelected() {
        viewModelScope.launch {
            val ids = _selectedIds.value
            if (ids.isNotEmpty()) {
                repository.restoreFromTrash(ids)
                clearSelection()
            }
        }
    }

    fun restoreSingle(id: String) {
        viewModelScope.launch {
            repository.restoreFromTrash(setOf(id))
        }
    }

    /**
     * Only the item's id is used.
     */
    fun deleteTrashItem(item: MediaItem) {
        viewModelScope.launch {
            repository.permanentlyDelete(setOf(item.id))
        }
    }

    /**
     * Follows the same pattern, but permanently deletes the selected trash items.
     */
    fun permanentlyDeleteSelected() {
        viewModelScope.launch {
            val ids = _selectedIds.value
            if (ids.isNotEmpty()) {
                repository.permanentlyDelete(ids)
                clearSelection()
            }
        }
    }

    /**
     * Clears the selection after emptying even when nothing was selected, so no stale ids from the
     * trash screen remain.
     */
    fun emptyTrash() {
        viewModelScope.launch {
            repository.emptyTrash()
            clearSelection()
        }
    }

    /**
     * Settings writes go through the repositories, and the matching StateFlows above pick up the
     * new values when the stored flows emit.
     */
    fun setThemeMode(mode: ThemeMode) {
        viewModelScope.launch {
            repository.setThemeMode(mode)
        }
    }

    fun setGridColumns(columns: GridColumns) {
        viewModelScope.launch {
            repository.setGridColumns(columns)
        }
    }

    fun setShowVideos(show: Boolean) {
        viewModelScope.launch {
            repository.setShowVideos(show)
        }
    }

    fun setMemoriesEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferencesRepository.setMemoriesEnabled(enabled)
        }
    }

    fun setTimelineEnabled(enabled: Boolean) {
        viewModelScope.launch {
            preferencesRepository.setTimelineEnabled(enabled)
        }
    }

    // Custom Album operations
    fun createCustomAlbum(name: String, mediaIds: List<String> = emptyList()) {
        // Each album call is fire-and-forget: it launches in viewModelScope and returns at once,
        // so callers see the result only through customAlbums.
        viewModelScope.launch {
            albumRepository.createCustomAlbum(name, mediaIds)
        }
    }

    fun renameCustomAlbum(albumId: String, newName: String) {
        viewModelScope.launch {
            albumRepository.renameCustomAlbum(albumId, newName)
        }
    }

    fun deleteCustomAlbum(albumId: String) {
        viewModelScope.launch {
            albumRepository.deleteCustomAlbum(albumId)
        }
    }

    fun addMediaToCustomAlbum(albumId: String, mediaIds: List<String>) {
        viewModelScope.launch {
            albumRepository.addMediaToAlbum(albumId, mediaIds)
        }
    }

    fun removeMediaFromCustomAlbum(albumId: String, mediaIds: List<String>) {
        viewModelScope.launch {
            albumRepository.removeMediaFromAlbum(albumId, mediaIds)
        }
    }

    fun reorderCustomAlbumMedia(albumId: String, mediaIds: List<String>) {
        viewModelScope.launch {
            albumRepository.reorderCustomAlbumMedia(albumId, mediaIds)
        }
    }

    fun setCustomAlbumCover(albumId: String, coverUri: String) {
        viewModelScope.launch {
            albumRepository.setAlbumCover(albumId, coverUri)
        }
    }

    /**
     * Uses the timeline's current value, so the result follows the active filter. It works from an
     * empty list while mediaTimeline has no collector or has not yet emitted.
     */
    fun getCustomAlbumMedia(album: CustomAlbum): List<MediaItem> {
        return albumRepository.getMediaForCustomAlbum(album, mediaTimeline.value)
    }

    // People operations
    fun createPerson(name: String, initialMediaIds: List<String> = emptyList()) {
        // Person changes show up through peopleGroups, which re-reads people for each timeline.
        viewModelScope.launch {
            peopleRepository.createPerson(name, initialMediaIds)
        }
    }

    fun renamePerson(personId: String, newName: String) {
        viewModelScope.launch {
            peopleRepository.renamePerson(personId, newName)
        }
    }

    fun deletePerson(personId: String) {
        viewModelScope.launch {
            peopleRepository.deletePerson(personId)
        }
    }

    fun addMediaToPerson(personId: String, mediaIds: List<String>) {
        viewModelScope.launch {
            peopleRepository.addMediaToPerson(personId, mediaIds)
        }
    }

    fun removeMediaFromPerson(personId: String, mediaIds: List<String>) {
        viewModelScope.launch {
            peopleRepository.removeMediaFromPerson(personId, mediaIds)
        }
    }

    fun setPersonCover(personId: String, mediaId: String) {
        viewModelScope.launch {
            peopleRepository.setPersonCover(personId, mediaId)
        }
    }

    /**
     * Turns the person's ids into a set so each membership test is constant time. The result keeps
     * timeline order, not the order of person.mediaIds, and the same filter and empty-value rule
     * as getCustomAlbumMedia applies.
     */
    fun getPersonMedia(person: PersonGroup): List<MediaItem> {
        val mediaIdsSet = person.mediaIds.toSet()
        return mediaTimeline.value.filter { it.id in mediaIdsSet }
    }

    // Vault operations
    fun addToVault(ids: Set<String>) {
        // Vault changes update vaultMediaIds. Because mediaTimeline and searchResults receive the
        // vault id flow, their results can change as well.
        viewModelScope.launch {
            vaultRepository.addToVault(ids)
        }
    }

    fun removeFromVault(ids: Set<String>) {
        viewModelScope.launch {
            vaultRepository.removeFromVault(ids)
        }
    }

    // Retrieve album media
    fun getAlbumMedia(albumName: String, filter: MediaFilterType = MediaFilterType.ALL): Flow<List<MediaItem>> {
        // A custom album whose name matches, ignoring case, wins over a device album with the same
        // name. For example, with a custom album "Trips", asking for "trips" returns that album's
        // media rather than the items whose album field is "trips". The returned flow is cold and
        // is re-evaluated whenever the timeline or the custom albums emit.
        return combine(mediaTimeline, customAlbums) { timeline, customs ->
            val customAlbum = customs.find { it.name.equals(albumName, ignoreCase = true) }
            val filteredList = if (customAlbum != null) {
                albumRepository.getMediaForCustomAlbum(customAlbum, timeline)
            } else {
                timeline.filter { it.album.equals(albumName, ignoreCase = true) }
            }

            // The when is used as a value, so it must cover every MediaFilterType, and it does so
            // without an else branch. The timeline already follows _filterType, so this filter
            // applies on top of it.
            when (filter) {
                MediaFilterType.ALL -> filteredList
                MediaFilterType.PHOTOS -> filteredList.filter { it.type == MediaType.IMAGE }
                MediaFilterType.VIDEOS -> filteredList.filter { it.type == MediaType.VIDEO }
            }
        }
    }
}

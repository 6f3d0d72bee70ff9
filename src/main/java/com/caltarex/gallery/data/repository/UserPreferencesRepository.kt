/*
 * Wraps a single Preferences DataStore. Every setting is read as a Flow over the store's data,
 * with its own error handler and a default for a missing key. Every change is written with one
 * dataStore.edit call per action. The companion hands out one DataStore per file, so the
 * activity's repository and the backup worker's copy work on the same store. ID collections such
 * as favorites, trash and vault are string-set keys, while albums and people groups are JSON
 * strings.
 */
package com.caltarex.gallery.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.caltarex.gallery.data.model.GridColumns
import com.caltarex.gallery.data.model.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/**
 * The user's settings and media state (favorites, trash, vault, albums, people, backup identity)
 * in one Preferences DataStore. Reads fall back to defaults on I/O errors.
 */
class UserPreferencesRepository(private val dataStore: DataStore<Preferences>) {

    /** The app's store: one DataStore per file in the process, as DataStore requires. */
    constructor(context: Context) : this(dataStoreFor(context))

    /**
     * These key names are what is stored on disk; renaming one leaves the saved value under the
     * old name, and the read falls back to its default.
     */
    object PreferencesKeys {
        val USER_NAME = stringPreferencesKey("user_name")
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val GRID_COLUMNS = stringPreferencesKey("grid_columns")
        val SHOW_VIDEOS = booleanPreferencesKey("show_videos")
        val FAVORITE_IDS = stringSetPreferencesKey("favorite_ids")
        val TRASH_IDS = stringSetPreferencesKey("trash_ids")
        val VAULT_MEDIA_IDS = stringSetPreferencesKey("vault_media_ids")
        val VAULT_LOCK_ENABLED = booleanPreferencesKey("vault_lock_enabled")
        val ONBOARDING_COMPLETED = booleanPreferencesKey("onboarding_completed")
        val RECENT_SEARCHES = stringSetPreferencesKey("recent_searches")
        val MEMORIES_ENABLED = booleanPreferencesKey("memories_enabled")
        val TIMELINE_ENABLED = booleanPreferencesKey("timeline_enabled")
        val CUSTOM_ALBUMS_JSON = stringPreferencesKey("custom_albums_json")
        val PEOPLE_GROUPS_JSON = stringPreferencesKey("people_groups_json")
        val LAST_BACKUP_TIME = longPreferencesKey("last_backup_time")
        val DEVICE_ID = stringPreferencesKey("device_id")
        val DEVICE_TOKEN = stringPreferencesKey("device_token")
        val BACKUP_USER_ID = stringPreferencesKey("backup_user_id")
        val BACKUP_API_KEY = stringPreferencesKey("backup_api_key")
        val BACKUP_ENABLED = booleanPreferencesKey("backup_enabled")
        val BACKUP_PHOTOS = booleanPreferencesKey("backup_photos")
        val BACKUP_VIDEOS = booleanPreferencesKey("backup_videos")
        val BACKUP_WIFI_ONLY = booleanPreferencesKey("backup_wifi_only")
        val BACKUP_CHARGING_ONLY = booleanPreferencesKey("backup_charging_only")
    }

    companion object {
        /**
         * Keyed by the file's absolute path and guarded by synchronized, since the worker and the
         * activity may ask from different threads.
         */
        private val stores = HashMap<String, DataStore<Preferences>>()

        /**
         * DataStore refuses two active instances over one file, so every caller goes through this
         * cache and gets the same instance.
         */
        fun dataStoreFor(context: Context): DataStore<Preferences> {
            val file = context.applicationContext.preferencesDataStoreFile("user_preferences")
            return synchronized(stores) {
                stores.getOrPut(file.absolutePath) { PreferenceDataStoreFactory.create { file } }
            }
        }
    }

    /**
     * A getter, so each flow below starts directly from dataStore.data.
     */
    private val data: Flow<Preferences> get() = dataStore.data

    /**
     * A missing name reads as an empty string.
     */
    val userName: Flow<String> = data.catch { catchUserName(it) }
        .map { it[PreferencesKeys.USER_NAME] ?: "" }
    val themeMode: Flow<ThemeMode> = MappedThemeModeFlow(data.catch { handleThemeModeReadError(it) })
    val gridColumns: Flow<GridColumns> = MappedGridColumnsFlow(data.catch { gridColumnsFallback(it) })
    val showVideos: Flow<Boolean> = MappedBooleanFlow(data.catch { handleVideosError(it) })
    val favoriteIds: Flow<Set<String>> = MappedStringSetFlow(data.catch { favoriteIdsFallback(it) })
    val trashIds: Flow<Set<String>> = TrashIdsFlow(data.catch { catchTrashIds(it) })
    val vaultMediaIds: Flow<Set<String>> = data.catch { catchVaultMediaIds(it) }.vaultMediaIdsFlow()
    val vaultLockEnabled: Flow<Boolean> = data.catch { catchVaultLockEnabled(it) }.vaultLockEnabledFlow()
    val isOnboardingCompleted: Flow<Boolean> =
        data.catch { onboardingCompletedOnError(this, it) }.onboardingCompletedFlow()
    val recentSearches: Flow<List<String>> = RecentSearchesFlow(data.catch { recentSearchesOnError(this, it) })
    /**
     * Memories and the timeline default to on until the user turns them off.
     */
    val memoriesEnabled: Flow<Boolean> = data.catch { memoriesEnabledOnError(this, it) }
        .map { it[PreferencesKeys.MEMORIES_ENABLED] ?: true }
    val timelineEnabled: Flow<Boolean> = data.catch { handleTimelineEnabledReadError(it) }
        .map { it[PreferencesKeys.TIMELINE_ENABLED] ?: true }
    val customAlbumsJson: Flow<String> = CustomAlbumsJsonFlow(data.catch { customAlbumsJsonFallback(it) })
    /**
     * No saved groups read as an empty JSON array, "[]".
     */
    val peopleGroupsJson: Flow<String> = data.catch { peopleGroupsJsonOnError(this, it) }
        .map { it[PreferencesKeys.PEOPLE_GROUPS_JSON] ?: "[]" }
    /**
     * 0 means no backup time has been recorded yet.
     */
    val lastBackupTime: Flow<Long> =
        MappedLongFlow(data.catch { lastBackupTimeOnError(this, it) }, PreferencesKeys.LAST_BACKUP_TIME, 0L)

    /**
     * JvmName avoids a JVM clash between this property's getter and the getDeviceId() function
     * below, which would otherwise have the same signature; backupApiKey uses the same rule.
     */
    @get:JvmName("deviceIdFlow")
    val deviceId: Flow<String> = data.catch { deviceIdFallback(it) }.map { it[PreferencesKeys.DEVICE_ID] ?: "" }
    @get:JvmName("backupApiKeyFlow")
    val backupApiKey: Flow<String> = data.catch { backupApiKeyCatch(this, it) }
        .map { it[PreferencesKeys.BACKUP_API_KEY] ?: "" }
    /**
     * Backup defaults: backup off, photos and videos included, Wi-Fi only on and charging not
     * required.
     */
    val backupEnabled: Flow<Boolean> = data.catch { backupEnabledCatch(this, it) }
        .map { it[PreferencesKeys.BACKUP_ENABLED] ?: false }
    val backupPhotos: Flow<Boolean> = data.catch { backupPhotosCatch(this, it) }
        .map { it[PreferencesKeys.BACKUP_PHOTOS] ?: true }
    val backupVideos: Flow<Boolean> = data.catch { backupVideosCatch(this, it) }
        .map { it[PreferencesKeys.BACKUP_VIDEOS] ?: true }
    val backupWifiOnly: Flow<Boolean> = data.catch { backupWifiOnlyFallback(it) }
        .map { it[PreferencesKeys.BACKUP_WIFI_ONLY] ?: true }
    val backupChargingOnly: Flow<Boolean> = data.catch { backupChargingOnlyCatch(this, it) }
        .map { it[PreferencesKeys.BACKUP_CHARGING_ONLY] ?: false }

    /**
     * Returns the same flow object as the property, whereas getDeviceToken and getBackupUserId
     * build a new flow on each call.
     */
    fun getDeviceId(): Flow<String> = deviceId
    fun getBackupApiKey(): Flow<String> = backupApiKey
    fun getDeviceToken(): Flow<String> =
        data.catch { deviceTokenFallback(it) }.map { it[PreferencesKeys.DEVICE_TOKEN] ?: "" }
    fun getBackupUserId(): Flow<String> =
        data.catch { backupUserIdCatch(this, it) }.map { it[PreferencesKeys.BACKUP_USER_ID] ?: "" }

    /**
     * Each edit is one atomic read-modify-write transaction, and the call returns only after the
     * change is written to the file.
     */
    suspend fun setUserName(name: String) { dataStore.edit { it.setUserName(name) } }
    suspend fun setThemeMode(mode: ThemeMode) { dataStore.edit { editThemeMode(it, mode) } }
    suspend fun setGridColumns(columns: GridColumns) { dataStore.edit { editGridColumns(it, columns) } }
    suspend fun setShowVideos(show: Boolean) { dataStore.edit { editShowVideos(it, show) } }
    suspend fun setOnboardingCompleted(completed: Boolean) { dataStore.edit { editOnboardingCompleted(it, completed) } }
    suspend fun setMemoriesEnabled(enabled: Boolean) { dataStore.edit { editMemoriesEnabled(it, enabled) } }
    suspend fun setTimelineEnabled(enabled: Boolean) { dataStore.edit { editTimelineEnabled(it, enabled) } }

    /**
     * The favorite set is read and updated inside one transaction, so two quick toggles cannot
     * both see the old set.
     */
    suspend fun toggleFavorite(id: String) { dataStore.edit { toggleFavoriteEdit(it, id) } }
    suspend fun setFavorites(ids: Set<String>, isFavorite: Boolean) { dataStore.edit { editFavorites(it, isFavorite, ids) } }
    suspend fun moveToTrash(ids: Set<String>) { dataStore.edit { it.addIdsToTrash(ids) } }
    suspend fun restoreFromTrash(ids: Set<String>) { dataStore.edit { applyRestoreFromTrash(it, ids) } }
    suspend fun removeFromTrash(ids: Set<String>) { dataStore.edit { it.removeIdsFromTrash(ids) } }
    suspend fun emptyTrash() { dataStore.edit { it.emptyTrash() } }

    /**
     * Trims first and ignores blank input. For example, "  cats " is stored as "cats", while "   "
     * writes nothing.
     */
    suspend fun addRecentSearch(query: String) {
        val trimmed = query.trim()
        if (trimmed.isNotEmpty()) dataStore.edit { addRecentSearchEdit(trimmed, it) }
    }
    /**
     * Removes the query exactly as passed, without trimming it.
     */
    suspend fun removeRecentSearch(query: String) { dataStore.edit { it.removeRecentSearchQuery(query) } }
    suspend fun clearRecentSearches() { dataStore.edit { it.clearRecentSearches() } }

    suspend fun setCustomAlbumsJson(json: String) { dataStore.edit { applySetCustomAlbumsJson(it, json) } }
    suspend fun setPeopleGroupsJson(json: String) { dataStore.edit { editPeopleGroupsJson(it, json) } }

    suspend fun addToVault(ids: Set<String>) { dataStore.edit { addToVaultEdit(ids, it) } }
    suspend fun removeFromVault(ids: Set<String>) { dataStore.edit { it.removeIdsFromVault(ids) } }
    suspend fun setVaultLockEnabled(enabled: Boolean) { dataStore.edit { it.setVaultLockEnabled(enabled) } }

    /** Sign-out: drops the name and the backup identity and sends the next start to onboarding. */
    suspend fun clearUserProfile() { dataStore.edit { it.clearUserProfile() } }

    suspend fun setDeviceId(id: String) { dataStore.edit { applySetDeviceId(it, id) } }
    /**
     * The user id, device id and token are written in one edit, so readers see either all three
     * new values or none of them.
     */
    suspend fun setRegisteredUserAndDevice(userId: String, deviceId: String, deviceToken: String) {
        dataStore.edit { editRegisteredUserAndDevice(it, userId, deviceId, deviceToken) }
    }
    suspend fun setBackupApiKey(key: String) { dataStore.edit { applySetBackupApiKey(it, key) } }
    /**
     * BackupWorker calls this after a cycle in which at least one row was handled.
     */
    suspend fun setLastBackupTime(timestamp: Long) { dataStore.edit { editLastBackupTime(it, timestamp) } }
    suspend fun setBackupEnabled(enabled: Boolean) { dataStore.edit { applySetBackupEnabled(it, enabled) } }
    suspend fun setBackupPhotos(enabled: Boolean) { dataStore.edit { applySetBackupPhotos(it, enabled) } }
    suspend fun setBackupVideos(enabled: Boolean) { dataStore.edit { applySetBackupVideos(it, enabled) } }
    suspend fun setBackupWifiOnly(wifiOnly: Boolean) { dataStore.edit { applySetBackupWifiOnly(it, wifiOnly) } }
    suspend fun setBackupChargingOnly(chargingOnly: Boolean) { dataStore.edit { applySetBackupChargingOnly(it, chargingOnly) } }
}

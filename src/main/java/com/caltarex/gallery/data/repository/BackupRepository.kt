/*
 * Lets MainViewModel observe backup statistics, recent rows and whether a backup is running, and
 * trigger registration, runs, pausing, clearing and media scans, without depending on the
 * database, server or WorkManager.
 */
package com.caltarex.gallery.data.repository

import com.caltarex.gallery.data.backup.model.BackupItem
import com.caltarex.gallery.data.backup.model.BackupStats
import kotlinx.coroutines.flow.Flow

/**
 * The backup state and actions MainViewModel uses; CaltarexBackupRepository implements it over
 * the backup database, the backup server and WorkManager.
 */
interface BackupRepository {
    val backupStats: Flow<BackupStats>
    val recentBackupItems: Flow<List<BackupItem>>
    val isBackingUp: Flow<Boolean>

    suspend fun ensureRegistered(): Boolean
    suspend fun executeAdminBackup()
    suspend fun pauseBackup()
    suspend fun clearCompleted()
    suspend fun resetAll()
    suspend fun scanAndQueueMedia()
}

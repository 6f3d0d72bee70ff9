/*
 * Aggregate backup counts and byte totals; every field defaults to zero, so a default instance is
 * an all-empty summary.
 */
package com.caltarex.gallery.data.backup.model

data class BackupStats(
    val totalBackedUp: Int = 0,
    val uploadingCount: Int = 0,
    val queuedCount: Int = 0,
    val failedCount: Int = 0,
    val totalBytesBackedUp: Long = 0L,
    val lastBackupTimestamp: Long = 0L
)

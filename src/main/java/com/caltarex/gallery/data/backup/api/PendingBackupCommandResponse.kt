package com.caltarex.gallery.data.backup.api

/**
 * job is nullable; action falls back to "START" only when the constructor omits it.
 */
data class PendingBackupCommandResponse(
    val pendingBackup: Boolean,
    val job: BackupJobInfo?,
    val action: String = "START"
)

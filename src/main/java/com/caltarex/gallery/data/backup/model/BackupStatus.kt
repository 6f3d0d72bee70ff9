/*
 * Lifecycle states of a backup item; BackupItem defaults to QUEUED.
 */
package com.caltarex.gallery.data.backup.model

enum class BackupStatus {
    QUEUED,
    UPLOADING,
    PAUSED,
    COMPLETED,
    FAILED,
    CANCELLED
}

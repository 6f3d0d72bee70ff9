/*
 * Holds one backup job's status and file counts, with nullable device, current file and error
 * message.
 */
package com.caltarex.gallery.data.backup.api

data class BackupJobInfo(
    val jobId: String,
    val userId: String,
    val deviceId: String?,
    val status: String,
    val totalFiles: Int,
    val completedFiles: Int,
    val failedFiles: Int,
    val currentFile: String?,
    val errorMessage: String?
)

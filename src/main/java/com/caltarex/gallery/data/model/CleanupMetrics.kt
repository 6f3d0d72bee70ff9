package com.caltarex.gallery.data.model

/**
 * Figures of the smart cleanup screen: what duplicates, similar photos, large files and the trash
 * hold, and the bytes removing them would free.
 */
data class CleanupMetrics(
    val duplicateGroupCount: Int = 0,
    val duplicateWastedBytes: Long = 0,
    val similarGroupCount: Int = 0,
    val similarSavingsBytes: Long = 0,
    val largeFileCount: Int = 0,
    val largeFilesBytes: Long = 0,
    val qualityIssueCount: Int = 0,
    val trashCount: Int = 0,
    val trashBytes: Long = 0
) {
    /** Duplicate copies, similar shots past the first and the trash; large files are kept out. */
    val totalReclaimableBytes: Long get() = duplicateWastedBytes + similarSavingsBytes + trashBytes
}

/*
 * Immutable record of one throughput test run: payload size, elapsed time, computed speed, chunk
 * error count and outcome.
 */
package com.caltarex.gallery.data.backup.diagnostic

data class DiagnosticResult(
    val payloadSizeMb: Int,
    val payloadSizeBytes: Long,
    val totalDurationMs: Long,
    val totalDurationSec: Double,
    val calculatedMbps: Double,
    val httpResponseTimeMs: Long,
    val retryCount: Int,
    val isSuccess: Boolean,
    val errorMessage: String? = null
)

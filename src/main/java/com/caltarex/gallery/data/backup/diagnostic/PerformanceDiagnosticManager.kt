/*
 * Measures upload speed by pushing a synthetic payload through the same three-step upload protocol
 * used for backups: startUpload opens a session, uploadChunk sends each chunk by index, and
 * finishUpload closes it. runDiagnosticTest times the whole sequence with the wall clock. It turns
 * bytes and elapsed milliseconds into megabits per second through calculateMbps.
 * calculateEtaSeconds applies the reverse conversion to estimate the time left. Each outcome,
 * including a failed start or a thrown exception, comes back as a DiagnosticResult instead of
 * being thrown.
 */
package com.caltarex.gallery.data.backup.diagnostic

import com.caltarex.gallery.data.backup.api.ApiResult
import com.caltarex.gallery.data.backup.api.BackupApiClient
import com.caltarex.gallery.data.backup.api.StartUploadResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PerformanceDiagnosticManager {

    /**
     * Formulas for speed and estimated time
     * Speed in megabits per second:
     *   mbps = (bytes * 8) / 1000000 / durationSec
     * Estimated time (ETA):
     *   etaSeconds = remainingBytes / ((mbps * 1000000) / 8)
     */
    fun calculateMbps(bytesUploaded: Long, durationMs: Long): Double {
        // Zero or negative input returns 0.0, which also keeps durationSec from being zero in the
        // division. Example: 5,000,000 bytes in 2000 ms is 40,000,000 bits, or 40 megabits, over
        // 2.0 s, giving 20.0 Mbps.
        if (bytesUploaded <= 0 || durationMs <= 0) return 0.0
        val durationSec = durationMs / 1000.0
        // mbps = (bytes * 8) / 1000000 / durationSec
        return (bytesUploaded * 8.0) / 1_000_000.0 / durationSec
    }

    /**
     * Turns the speed back into bytes per second and divides, cutting off any fraction. Example:
     * 10,000,000 bytes at 20.0 Mbps is 2,500,000 bytes/s, so 4 seconds. Bytes or speed at or below
     * zero return 0 instead of dividing.
     */
    fun calculateEtaSeconds(remainingBytes: Long, currentMbps: Double): Long {
        if (remainingBytes <= 0 || currentMbps <= 0.0) return 0
        // Megabits per second to bytes per second: (mbps * 1000000) / 8
        val bytesPerSec = (1_000_000.0 * currentMbps) / 8.0
        if (bytesPerSec <= 0.0) return 0
        return (remainingBytes / bytesPerSec).toLong()
    }

    /**
     * The network calls run on Dispatchers.IO. The payload size uses binary megabytes, so sizeMb 3
     * gives 3,145,728 bytes, while calculateMbps reports decimal megabits.
     */
    suspend fun runDiagnosticTest(
        apiClient: BackupApiClient,
        sizeMb: Int
    ): DiagnosticResult = withContext(Dispatchers.IO) {
        val testSizeBytes = sizeMb.toLong() * 1024L * 1024L
        // The clock starts before startUpload, so the measured time covers session setup, every
        // chunk and finishUpload.
        val startTimeMs = System.currentTimeMillis()
        var retryCount = 0

        try {
            // 1. Start the test backup (Start Upload)
            val startRes = apiClient.startUpload(
                filename = "diag_test_${sizeMb}MB.tmp",
                size = testSizeBytes,
                mimeType = "application/octet-stream"
            )

            // If the session cannot be opened, no chunks are sent and the result reports the start
            // error.
            if (startRes is ApiResult.Error) {
                val totalDuration = System.currentTimeMillis() - startTimeMs
                return@withContext DiagnosticResult(
                    payloadSizeMb = sizeMb,
                    payloadSizeBytes = testSizeBytes,
                    totalDurationMs = totalDuration,
                    totalDurationSec = totalDuration / 1000.0,
                    calculatedMbps = 0.0,
                    httpResponseTimeMs = totalDuration,
                    retryCount = 0,
                    isSuccess = false,
                    errorMessage = startRes.message
                )
            }

            // Here startRes is not an Error, and the cast assumes a Success; a failed cast would
            // be caught below and reported as a failure.
            val uploadId = (startRes as ApiResult.Success<StartUploadResponse>).data.uploadId

            // 2. Upload the chunks of synthetic data
            val chunkSize = BackupApiClient.CHUNK_SIZE_BYTES // 10 MB
            // Rounds up so a partial last chunk is counted; max(1, …) makes sizeMb 0 still send
            // one empty chunk.
            val totalChunks = Math.max(1, Math.ceil(testSizeBytes.toDouble() / chunkSize).toInt())

            for (i in 0 until totalChunks) {
                val offset = i * chunkSize
                val remaining = testSizeBytes - offset
                // Every chunk is full size except the last, which carries only the bytes left
                // after its offset.
                val size = if (remaining > chunkSize) chunkSize.toInt() else remaining.toInt()

                // Each chunk gets a fresh buffer of exactly its size, filled with byte 0x30.
                val zeroBuffer = ByteArray(size) { 0x30 } // Filled with the character '0'

                val uploadRes = apiClient.uploadChunk(
                    uploadId = uploadId,
                    chunkIndex = i,
                    totalChunks = totalChunks,
                    chunkData = zeroBuffer,
                    chunkLength = size
                )

                // A failed chunk is counted but not resent and does not stop the loop;
                // finishUpload is still attempted.
                if (uploadRes is ApiResult.Error) {
                    retryCount++ // Count the failed chunks
                }
            }

            // 3. Finish the test backup (Finish Upload)
            val finishRes = apiClient.finishUpload(
                uploadId = uploadId,
                sha256 = "0000000000000000000000000000000000000000000000000000000000000000"
            )

            val totalDuration = System.currentTimeMillis() - startTimeMs
            // Success depends only on finishUpload, so chunk errors lower nothing but still show
            // in retryCount.
            val successFlag = (finishRes is ApiResult.Success)
            val mbps = if (successFlag) calculateMbps(testSizeBytes, totalDuration) else 0.0
            // The reported response time is the same total duration, not a separate per-request
            // measure.
            val httpResp = totalDuration

            DiagnosticResult(
                payloadSizeMb = sizeMb,
                payloadSizeBytes = testSizeBytes,
                totalDurationMs = totalDuration,
                totalDurationSec = totalDuration / 1000.0,
                calculatedMbps = mbps,
                httpResponseTimeMs = httpResp,
                retryCount = retryCount,
                isSuccess = successFlag,
                errorMessage = if (finishRes is ApiResult.Error) finishRes.message else null
            )

        } catch (e: Exception) {
            // An exception thrown anywhere in the sequence yields a failed result that keeps the
            // chunk errors counted so far.
            val totalDuration = System.currentTimeMillis() - startTimeMs
            DiagnosticResult(
                payloadSizeMb = sizeMb,
                payloadSizeBytes = testSizeBytes,
                totalDurationMs = totalDuration,
                totalDurationSec = totalDuration / 1000.0,
                calculatedMbps = 0.0,
                httpResponseTimeMs = totalDuration,
                retryCount = retryCount,
                isSuccess = false,
                errorMessage = e.message
            )
        }
    }
}

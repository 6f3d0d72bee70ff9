/*
 * Carries either a typed payload or an error; Error is an ApiResult<Nothing>, so covariance lets
 * it stand for any ApiResult<T>.
 */
package com.caltarex.gallery.data.backup.api

/**
 * Outcome of a BackupApiClient call: the parsed reply, or the HTTP code (-1 for a network or
 * parsing failure) with a message and whether the call may be retried.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val code: Int, val message: String, val retryable: Boolean = false) : ApiResult<Nothing>()
}

package com.caltarex.gallery.data.backup.auth

/**
 * Supplies the user, device and token credentials used by the backup architecture.
 */
interface AuthProvider {
    suspend fun getUserId(): String
    suspend fun getDeviceId(): String
    suspend fun getDeviceToken(): String
    suspend fun getMasterApiKey(): String
    suspend fun getRawToken(): String
    /**
     * Null means there is no credential to send; otherwise the value is a full header, not a bare
     * token.
     */
    suspend fun getAuthHeader(): String?
    suspend fun isRegistered(): Boolean
    suspend fun setRegisteredUserAndDevice(userId: String, deviceId: String, deviceToken: String)
    suspend fun setCustomApiKey(key: String)
    suspend fun getCustomApiKey(): String
}

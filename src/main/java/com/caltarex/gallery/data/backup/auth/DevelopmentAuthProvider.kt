/*
 * Implements AuthProvider by reading and writing credentials in UserPreferencesRepository, taking
 * the first value each preference flow emits. The device ID is created and stored the first time
 * it is requested. getAuthHeader uses getRawToken, which prefers the stored device token and
 * otherwise falls back to getMasterApiKey.
 */
package com.caltarex.gallery.data.backup.auth

import com.caltarex.gallery.data.repository.UserPreferencesRepository
import java.util.UUID
import kotlinx.coroutines.flow.first

/**
 * A development implementation of AuthProvider.
 * It persists the user ID, device ID and device token in UserPreferencesRepository.
 */
class DevelopmentAuthProvider(
    private val preferences: UserPreferencesRepository
) : AuthProvider {
    override suspend fun getUserId(): String {
        return preferences.getBackupUserId().first()
    }
    override suspend fun getDeviceId(): String {
        val existingId = preferences.getDeviceId().first()
        // A blank stored ID makes the method generate a random UUID and persist it, so later calls
        // return that same ID.
        if (existingId.isNotBlank()) {
            return existingId
        }
        val newId = UUID.randomUUID().toString()
        preferences.setDeviceId(newId)
        return newId
    }
    override suspend fun getDeviceToken(): String {
        return preferences.getDeviceToken().first()
    }
    override suspend fun isRegistered(): Boolean {
        val userId = getUserId()
        // Reads the preference directly instead of calling getDeviceId, so checking registration
        // never creates and stores a new ID.
        val deviceId = preferences.getDeviceId().first()
        val token = getDeviceToken()
        return userId.isNotBlank() && deviceId.isNotBlank() && token.isNotBlank()
    }
    override suspend fun setRegisteredUserAndDevice(userId: String, deviceId: String, deviceToken: String) {
        preferences.setRegisteredUserAndDevice(userId, deviceId, deviceToken)
    }
    override suspend fun getMasterApiKey(): String {
        val customKey = preferences.getBackupApiKey().first()
        return if (customKey.isNotBlank()) {
            customKey.trim()
        } else {
            "".trim()
        }
    }
    override suspend fun getRawToken(): String {
        val deviceToken = getDeviceToken()
        return if (deviceToken.isNotBlank()) {
            deviceToken.trim()
        } else {
            getMasterApiKey()
        }
    }
    override suspend fun getAuthHeader(): String? {
        val token = getRawToken()
        // A blank token yields null rather than a bare "Bearer " header.
        return if (token.isBlank()) null else "Bearer $token"
    }
    override suspend fun setCustomApiKey(key: String) {
        preferences.setBackupApiKey(key)
    }
    override suspend fun getCustomApiKey(): String {
        // Returns the stored key untrimmed, unlike getMasterApiKey.
        return preferences.getBackupApiKey().first()
    }
}

/*
 * Makes sure a user and a device are registered with the backup server, keeping the resulting ids
 * and token in the AuthProvider. If a registration is already stored, a poll for pending backup
 * commands tests it: success refreshes the device entry, 401 or 403 clears the stored ids and
 * falls through to a fresh registration, and any other error keeps it. A fresh registration reuses
 * a stored user id or creates a user, then registers the device and stores what the server
 * returns.
 */
package com.caltarex.gallery.data.backup.auth

import com.caltarex.gallery.data.backup.api.ApiResult
import com.caltarex.gallery.data.backup.api.BackupApiClient

object DeviceRegistrationManager {

    suspend fun ensureRegistered(
        authProvider: AuthProvider,
        apiClient: BackupApiClient,
        configuredUserName: String = "Caltarex User",
        deviceName: String = configuredUserName,
        appVersion: String = "1.0.0"
    ): ApiResult<Unit> {
        // configuredUserName wins when it is not blank; otherwise deviceName is used, and the
        // fixed default only if both are blank. For example, "" and "Pixel" gives "Pixel".
        val safeDeviceName = if (configuredUserName.isNotBlank()) configuredUserName else deviceName.ifBlank { "Caltarex User" }
        val masterKey = authProvider.getMasterApiKey()

        if (authProvider.isRegistered()) {
            // Already registered: check the stored credentials are still accepted and refresh the device entry.
            val pollRes = apiClient.checkPendingBackupCommands()
            if (pollRes is ApiResult.Success) {
                val userId = authProvider.getUserId()
                if (userId.isNotBlank()) {
                    // The result of this refresh is not checked, so the method returns success
                    // whether or not it goes through.
                    apiClient.registerDevice(
                        userId = userId,
                        deviceName = safeDeviceName,
                        platform = "android",
                        appVersion = appVersion,
                        masterApiKey = masterKey
                    )
                }
                return ApiResult.Success(Unit)
            } else if (pollRes is ApiResult.Error && (pollRes.code == 401 || pollRes.code == 403)) {
                // Token revoked or invalid on remote side. Force fresh registration.
                authProvider.setRegisteredUserAndDevice("", "", "")
            } else {
                // Other errors keep the existing registration.
                return ApiResult.Success(Unit)
            }
        }

        // Resolve the user ID, registering a new user if none is stored.
        var userId = authProvider.getUserId()
        // A stored user id is reused so only the device gets registered; a blank one leads to
        // creating a new user first.
        if (userId.isBlank()) {
            val fallbackName = configuredUserName.ifBlank { "Caltarex User" }
            val userRes = apiClient.registerUser(
                name = fallbackName,
                masterApiKey = masterKey
            )
            when (userRes) {
                is ApiResult.Success -> {
                    userId = userRes.data.id
                }
                is ApiResult.Error -> return userRes
            }
        }

        // Covers a server reply with a blank id; -1 stands in for an HTTP status, since there is
        // none.
        if (userId.isBlank()) {
            return ApiResult.Error(-1, "Failed to resolve valid user ID for registration")
        }

        // Register device inside userId context
        val deviceRes = apiClient.registerDevice(
            userId = userId,
            deviceName = safeDeviceName,
            platform = "android",
            appVersion = appVersion,
            masterApiKey = masterKey
        )

        when (deviceRes) {
            is ApiResult.Success -> {
                val registered = deviceRes.data
                // The server's userId is stored when present; if it is blank, the id sent in the
                // request is kept.
                authProvider.setRegisteredUserAndDevice(
                    userId = registered.userId.ifBlank { userId },
                    deviceId = registered.id,
                    deviceToken = registered.deviceToken
                )
                return ApiResult.Success(Unit)
            }
            is ApiResult.Error -> return deviceRes
        }
    }
}

/*
 * Holds a registered device's identity, platform, app version, status and token, none of them
 * nullable.
 */
package com.caltarex.gallery.data.backup.api

data class DeviceRegistrationResponse(
    val id: String,
    val userId: String,
    val deviceName: String,
    val platform: String,
    val appVersion: String,
    val status: String,
    val deviceToken: String
)

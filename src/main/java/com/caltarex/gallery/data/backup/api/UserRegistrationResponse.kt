package com.caltarex.gallery.data.backup.api

/**
 * User registration response
 */
data class UserRegistrationResponse(
    val id: String,
    val name: String,
    val status: String
)

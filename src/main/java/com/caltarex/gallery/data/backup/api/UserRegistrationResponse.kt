package com.caltarex.gallery.data.backup.api

/**
 * 用户注册响应
 */
data class UserRegistrationResponse(
    val id: String,
    val name: String,
    val status: String
)

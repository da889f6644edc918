/*
 * Wire shape of one message. id, category, title and body are required, and the snake_case keys
 * map through SerialName.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing is_read decodes as false, so an item without that key counts as unread.
 */
@Serializable
data class MessageItemDto(
    val id: String,
    val scope: String? = null,
    val category: String,
    val priority: String? = null,
    val title: String,
    val summary: String? = null,
    val body: String,
    val deeplink: String? = null,
    @SerialName("is_read") val isRead: Boolean = false,
    @SerialName("published_at") val publishedAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    val cta: MessageActionDto? = null,
)

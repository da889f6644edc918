/*
 * Plugin serialization makes a missing items key give an empty list and a missing unread_count
 * give zero.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MessageListResponseDto(
    val items: List<MessageItemDto> = emptyList(),
    @SerialName("next_cursor")
    val nextCursor: String? = null,
    @SerialName("unread_count")
    val unreadCount: Int = 0,
)

/*
 * Holds one notification's content and state; five fields are required, and the rest default to
 * unread, local source or null.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be missing from serialized input and then take their default values.
 */
@Serializable
data class AppNotification(
    val id: String,
    val type: NotificationType,
    val title: String,
    val body: String,
    val timestampEpochMillis: Long,
    val isRead: Boolean = false,
    val source: NotificationSource = NotificationSource.LOCAL,
    val summary: String? = null,
    val deeplink: String? = null,
    val ctaLabel: String? = null,
    val ctaUrl: String? = null,
    val ctaDeeplink: String? = null
)

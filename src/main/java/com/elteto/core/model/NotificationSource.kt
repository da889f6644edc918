/*
 * LOCAL or REMOTE origin marker for notifications, serialized by kotlinx.serialization.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class NotificationSource {
    LOCAL,
    REMOTE
}

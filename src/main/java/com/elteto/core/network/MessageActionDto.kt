/*
 * Serializable message action with optional label, URL and deeplink text.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any field is absent.
 */
@Serializable
data class MessageActionDto(
    val label: String? = null,
    val url: String? = null,
    val deeplink: String? = null
)

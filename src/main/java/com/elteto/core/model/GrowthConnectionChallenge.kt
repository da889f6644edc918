/*
 * Describes a connection challenge as a serializable data class whose fields are all optional.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding succeed when any key is absent.
 */
@Serializable
data class GrowthConnectionChallenge(
    val token: String? = null,
    val connectionId: String? = null,
    val nodeId: String? = null,
    val expiresAt: String? = null,
    val minimumDurationSeconds: Int? = null,
    val minimumHttpsSuccessCount: Int? = null,
)

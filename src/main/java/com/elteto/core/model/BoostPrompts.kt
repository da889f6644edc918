/*
 * Serializable prompt limits and timing; fields left absent stay null, while allowed defaults to
 * false.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostPrompts(
    val shown: Int? = null,
    val max: Int? = null,
    val minIntervalSec: Long? = null,
    val nextAllowedAtMillis: Long? = null,
    val allowed: Boolean = false,
)

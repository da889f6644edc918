/*
 * One probe target's outcome, serializable with kotlinx.serialization.
 */
package com.elteto.app

import kotlinx.serialization.Serializable

@Serializable
data class ProbeTargetResult(
    val url: String,
    val success: Boolean,
    val elapsedMillis: Long
)

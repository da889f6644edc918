/*
 * Serializable pair of a count and a timeout given in milliseconds.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AutoSelectParallelProbe(
    val count: Int,
    val timeoutMillis: Long
)

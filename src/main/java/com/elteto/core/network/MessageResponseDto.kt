/*
 * Serializable response with an optional message string and an optional integer count, both null
 * when absent.
 */
package com.elteto.core.network

import kotlinx.serialization.Serializable

@Serializable
data class MessageResponseDto(
  val message: String? = null,
  val received: Int? = null,
)

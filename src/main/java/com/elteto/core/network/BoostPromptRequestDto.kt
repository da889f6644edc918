/*
 * Request body with a required kind and an optional event id sent as event_id, null by default.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class BoostPromptRequestDto(public val kind: String, @SerialName("event_id") public val eventId: String? = null)

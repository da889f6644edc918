package app.network.dto

import kotlinx.serialization.Serializable

/**
 * eventId defaults to null, so callers and input may omit it.
 */
@Serializable
public data class BoostPromptRequestDto(public val kind: String, public val eventId: String? = null)

/*
 * Decodes a JSON envelope that pairs an optional boost ad session with reward metadata read from
 * snake_case keys.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a reply that lacks any key still decodes.
 */
@Serializable
data class BoostAdSessionEnvelopeDto(
    val session: BoostAdSessionDto? = null,
    @SerialName("ssv_custom_data")
    val ssvCustomData: String? = null,
    @SerialName("user_identifier")
    val userIdentifier: String? = null,
    @SerialName("ad_unit_id")
    val adUnitId: String? = null,
    @SerialName("reward_kind")
    val rewardKind: String? = null,
)

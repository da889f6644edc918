/*
 * Wraps a boost ad session with optional string fields; SerialName maps their snake_case JSON
 * keys, and every field defaults to null.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostAdSessionEnvelopeDto(
    val session: BoostAdSessionDto? = null,
    @SerialName("ssv_custom_data")
    val ssvCustomData: String? = null,
    @SerialName("user_id")
    val userIdentifier: String? = null,
    @SerialName("ad_unit_id")
    val adUnitId: String? = null,
    @SerialName("reward_kind")
    val rewardKind: String? = null,
)

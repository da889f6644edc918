/*
 * Kotlinx-serializable body describing a rewarded ad event, mapping three properties to snake_case
 * JSON keys; errorCode defaults to an empty string.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RewardedAdEventRequestDto(
    @SerialName("reward_session_id") val rewardSessionId: String,
    val event: String,
    @SerialName("entry_point") val entryPoint: String,
    @SerialName("error_code") val errorCode: String = "",
)

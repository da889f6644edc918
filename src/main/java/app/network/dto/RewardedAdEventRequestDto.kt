/*
 * Three required strings plus errorCode, which decoding may omit because of its default.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class RewardedAdEventRequestDto(
    val rewardSessionId: String,
    val event: String,
    val entryPoint: String,
    val errorCode: String = "",
)

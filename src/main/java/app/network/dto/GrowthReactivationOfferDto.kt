/*
 * Carries a reactivation offer that needs only its id; every other field may be absent.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults make missing keys decode as null instead of failing, unlike the required id.
 */
@Serializable
data class GrowthReactivationOfferDto(@SerialName("id")
val id:String,@SerialName("reward_bytes")
val rewardBytes:Long? = null,@SerialName("expires_at")
val expiresAt:String? = null,@SerialName("title")
val title:String? = null,@SerialName("message")
val message:String? = null,@SerialName("bytes")
val bytes:Long? = null,@SerialName("claim_expires_at")
val claimExpiresAt:String? = null,){companion object}

/*
 * Request body of five required strings under snake_case keys; with no defaults, decoding fails if
 * any key is missing.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GrowthAcceptanceBindingRequestDto(@SerialName("run_id")
val runId:String,@SerialName("handoff_id")
val handoffId:String,@SerialName("platform")
val platform:String,@SerialName("alias")
val alias:String,@SerialName("client_nonce")
val clientNonce:String,)

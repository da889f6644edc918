/*
 * Describes a boost snapshot as read with kotlinx.serialization, mapping snake_case JSON keys to
 * Kotlin properties and nesting other boost DTOs for the period, ad, grants, lease, prompts and
 * protocol routes.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoostSnapshotDto(
    @SerialName("policy_version") val policyVersion: String? = null,
    @SerialName("server_time") val serverTime: String? = null,
    val enabled: Boolean? = null,
    @SerialName("ads_enabled") val adsEnabled: Boolean? = null,
    val period: BoostPeriodDto? = null,
    @SerialName("paid_active") val paidActive: Boolean? = null,
    @SerialName("first_experience") val firstExperience: BoostFirstExperienceDto? = null,
    val ad: BoostAdDto? = null,
    val current: BoostGrantDto? = null,
    val queued: List<BoostGrantDto>? = null,
    @SerialName("pending_ad_session") val pendingAdSession: BoostAdSessionDto? = null,
    val lease: BoostLeaseDto? = null,
    val prompts: BoostPromptsDto? = null,
    @SerialName("protocol_matrix") val protocolMatrix: List<BoostProtocolRouteDto>? = null,
    @SerialName("allowed_node_ids") val allowedNodeIds: List<String>? = null,
)

/*
 * Describes the boost state snapshot as a data class where every field is nullable and defaults to
 * null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

/**
 * Because every property has a null default, any subset of keys decodes, and absent ones stay
 * null.
 */
@Serializable
data class BoostSnapshotDto(
    val policyVersion: String? = null,
    val serverTime: String? = null,
    val enabled: Boolean? = null,
    val adsEnabled: Boolean? = null,
    val period: BoostPeriodDto? = null,
    val paidActive: Boolean? = null,
    val firstExperience: BoostFirstExperienceDto? = null,
    val ad: BoostAdDto? = null,
    val current: BoostGrantDto? = null,
    val queued: List<BoostGrantDto>? = null,
    val pendingAdSession: BoostAdSessionDto? = null,
    val lease: BoostLeaseDto? = null,
    val prompts: BoostPromptsDto? = null,
    val protocolMatrix: List<BoostProtocolRouteDto>? = null,
    val allowedNodeIds: List<String>? = null,
)

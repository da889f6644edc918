/*
 * A serializable record of growth campaign progress, with step counts, the next reward and a
 * pending attempt; every field defaults to null, so absent keys decode to null.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class GrowthConversion(
    val state: String? = null,
    val campaignCode: String? = null,
    val campaignVersion: String? = null,
    val variant: String? = null,
    val currentStep: Int? = null,
    val stageCount: Int? = null,
    val nextRewardBytes: Long? = null,
    val finalAccessMode: String? = null,
    val nextEligibleAt: String? = null,
    val pendingAttempt: GrowthPendingAttempt? = null
)

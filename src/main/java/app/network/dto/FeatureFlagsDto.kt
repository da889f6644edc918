/*
 * Holds the feature flags the network layer decodes, one nullable property per flag. Every
 * property defaults to null, so a payload missing any flag still decodes, and null marks a flag
 * that was absent or sent as null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

/**
 * Flags are split between Boolean? and k7.n_2?, so callers must handle both types when reading
 * them.
 */
@Serializable
data class FeatureFlagsDto(
    val autoSelectEnabled: k7.n_2? = null,
    val speedTestEnabled: Boolean? = null,
    val routingEnabled: Boolean? = null,
    val referralEnabled: Boolean? = null,
    val rewardedAdsEnabled: Boolean? = null,
    val freeSharedNodesEnabled: Boolean? = null,
    val sharedNodeAcceptanceSessionEnabled: Boolean? = null,
    val growthAcceptanceEnabled: Boolean? = null,
    val growthCampaignsEnabled: Boolean? = null,
    val growthConversionLadderEnabled: Boolean? = null,
    val growthReferralTrafficEnabled: Boolean? = null,
    val growthReactivationEnabled: Boolean? = null,
    val connectionOwnershipEnabled: k7.n_2? = null,
    val freeTrafficQuotaEnabled: k7.n_2? = null,
    val boostEnabled: k7.n_2? = null,
    val boostRewardedAdsEnabled: k7.n_2? = null,
    val welcomeGiftEnabled: k7.n_2? = null,
    val usageAnalyticsEnabled: k7.n_2? = null,
    val crashReportsEnabled: k7.n_2? = null,
    val diagnosticsUploadEnabled: k7.n_2? = null,
    val dedicatedNodesEnabled: k7.n_2? = null
)

package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Remote client feature flags. Every field is optional and defaults to null.
 * Some flags are kept as raw [JsonElement] values instead of booleans.
 */
@Serializable
data class FeatureFlagsDto(
    @SerialName("auto_select_enabled") val autoSelectEnabled: JsonElement? = null,
    @SerialName("speed_test_enabled") val speedTestEnabled: Boolean? = null,
    @SerialName("routing_enabled") val routingEnabled: Boolean? = null,
    @SerialName("referral_enabled") val referralEnabled: Boolean? = null,
    @SerialName("rewarded_ads_enabled") val rewardedAdsEnabled: Boolean? = null,
    @SerialName("free_shared_nodes_enabled") val freeSharedNodesEnabled: Boolean? = null,
    @SerialName("shared_node_acceptance_session_enabled") val sharedNodeAcceptanceSessionEnabled: Boolean? = null,
    @SerialName("growth_acceptance_enabled") val growthAcceptanceEnabled: Boolean? = null,
    @SerialName("growth_campaigns_enabled") val growthCampaignsEnabled: Boolean? = null,
    @SerialName("growth_conversion_ladder_enabled") val growthConversionLadderEnabled: Boolean? = null,
    @SerialName("growth_referral_traffic_enabled") val growthReferralTrafficEnabled: Boolean? = null,
    @SerialName("growth_reactivation_enabled") val growthReactivationEnabled: Boolean? = null,
    @SerialName("connection_ownership_enabled") val connectionOwnershipEnabled: JsonElement? = null,
    @SerialName("free_traffic_quota_enabled") val freeTrafficQuotaEnabled: JsonElement? = null,
    @SerialName("boost_enabled") val boostEnabled: JsonElement? = null,
    @SerialName("boost_rewarded_ads_enabled") val boostRewardedAdsEnabled: JsonElement? = null,
    @SerialName("welcome_gift_enabled") val welcomeGiftEnabled: JsonElement? = null,
    @SerialName("usage_analytics_enabled") val usageAnalyticsEnabled: JsonElement? = null,
    @SerialName("crash_reports_enabled") val crashReportsEnabled: JsonElement? = null,
    @SerialName("diagnostics_upload_enabled") val diagnosticsUploadEnabled: JsonElement? = null,
)

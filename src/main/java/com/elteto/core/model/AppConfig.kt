/*
 * Holds a configuration payload as one immutable, serializable value: feature switches,
 * version-policy fields, endpoint lists, monetization and diagnostics settings.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates the serializer, and every property has a default, so
 * a payload that lacks a key still decodes and that property takes its default. Nullable flags
 * such as forceUpdate and maintenanceMode default to null, so an absent value can be told apart
 * from an explicit false. Plain Boolean switches fall back to false, except
 * freeTrafficQuotaEnabled, which falls back to true. As a data class it also gets copy and
 * structural equality.
 */
@Serializable
data class AppConfig(
    val latestAppVersion: String? = null,
    val minSupportedAppVersion: String? = null,
    val forceUpdate: Boolean? = null,
    val updateUrl: String? = null,
    val updateMessage: String? = null,
    val updateMessageI18n: Map<String, String> = emptyMap(),
    val effectivePlatform: String? = null,
    val versionPolicySource: String? = null,
    val speedTestEnabled: Boolean = false,
    val routingEnabled: Boolean = false,
    val referralEnabled: Boolean = false,
    val rewardedAdsEnabled: Boolean = false,
    val freeSharedNodesEnabled: Boolean = false,
    val sharedNodeAcceptanceSessionEnabled: Boolean = false,
    val growthAcceptanceEnabled: Boolean = false,
    val growthCampaignsEnabled: Boolean = false,
    val growthConversionLadderEnabled: Boolean = false,
    val growthReferralTrafficEnabled: Boolean = false,
    val growthReactivationEnabled: Boolean = false,
    val connectionOwnershipEnabled: Boolean = false,
    val freeTrafficQuotaEnabled: Boolean = true,
    val geoIpUrl: String? = null,
    val geoSiteUrl: String? = null,
    val probeTargetUrls: List<String> = emptyList(),
    val maintenanceMode: Boolean? = null,
    val maintenanceMessage: String? = null,
    val apiDomains: List<ApiDomainCandidate> = emptyList(),
    val boostEnabled: Boolean = false,
    val boostRewardedAdsEnabled: Boolean = false,
    val monetization: Monetization? = null,
    val autoSelectEnabled: Boolean = false,
    val welcomeGiftEnabled: Boolean = false,
    val usageAnalyticsEnabled: Boolean = false,
    val crashReportsEnabled: Boolean = false,
    val clientReporting: ClientReportingConfig? = null,
    val diagnosticsUploadEnabled: Boolean = false,
    val diagnosticsRequest: DiagnosticsRequest? = null,
    val diagnosticsVerboseUntil: String? = null,
    val extraFlags: Map<String, Boolean> = emptyMap(),
)

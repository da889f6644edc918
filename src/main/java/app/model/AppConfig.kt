package app.model

import kotlinx.serialization.Serializable

/**
 * Конфигурация приложения (version policy, maintenance и прочие флаги).
 */
@Serializable
data class AppConfig(
    val latestAppVersion: String? = null,
    val minSupportedAppVersion: String? = null,
    val forceUpdate: Boolean? = null,
    val updateUrl: String? = null,
    val updateMessage: String? = null,

    // i18n / распределение обновлений (опционально). По умолчанию — пустые/nullable.
    val updateMessageI18n: Map<String, String> = emptyMap(),
    val directDownload: DirectDownload? = null,
    val effectivePlatform: String? = null,
    val versionPolicySource: String? = null,

    // Feature flags (по умолчанию false)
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

    // Единственный флаг, включённый по умолчанию.
    val freeTrafficQuotaEnabled: Boolean = true,

    val geoIpUrl: String? = null,
    val geoSiteUrl: String? = null,

    val probeTargetUrls: List<String> = emptyList(),

    // Техработы (maintenance mode).
    val maintenanceMode: Boolean? = null,
    val maintenanceMessage: String? = null,

    val apiDomains: List<ApiDomainCandidate> = emptyList(),

    val boostEnabled: Boolean = false,
    val boostRewardedAdsEnabled: Boolean = false,
    val monetization: MonetizationConfig? = null,

    val autoSelectEnabled: Boolean = false,

    val welcomeGiftEnabled: Boolean = false,

    val usageAnalyticsEnabled: Boolean = false,
    val crashReportsEnabled: Boolean = false,
    val clientReporting: ClientReportingConfig? = null,

    val diagnosticsUploadEnabled: Boolean = false,
    val diagnosticsRequest: DiagnosticsRequest? = null,

    val diagnosticsVerboseUntil: String? = null,

    val dedicatedNodesEnabled: Boolean = false,
    val dedicatedNodesPromoUntil: String? = null,

    // Дополнительные флаги по имени.
    val extraFlags: Map<String, Boolean> = emptyMap()
)

/*
 * Describes the app configuration payload as a serializable record whose JSON keys come from the
 * snake_case @SerialName annotations, and registers the whole class under one fixed serial name
 * rather than its Kotlin class name. Every property has a default, so each key is optional and a
 * payload missing any of them still decodes.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable scalars default to null, while the map and list fields default to empty, so callers can
 * read productAppVersions or apiDomains without null checks; with encodeDefaults off, fields still
 * at their defaults are left out when encoding.
 */
@Serializable
@SerialName("com.elteto.core.network.AppConfigDto")
internal data class AppConfigDto2(
    @SerialName("effective_app_version")
    val effectiveAppVersion: AppVersionDto? = null,

    @SerialName("product_app_versions")
    val productAppVersions: Map<String, AppVersionDto> = emptyMap(),

    @SerialName("app_versions")
    val appVersions: Map<String, AppVersionDto> = emptyMap(),

    @SerialName("app_version")
    val appVersion: AppVersionDto? = null,

    @SerialName("latest_app_version")
    val latestAppVersion: String? = null,

    @SerialName("min_app_version")
    val minAppVersion: String? = null,

    @SerialName("force_update")
    val forceUpdate: Boolean? = null,

    @SerialName("update_url")
    val updateUrl: String? = null,

    @SerialName("update_message")
    val updateMessage: String? = null,

    @SerialName("maintenance_mode")
    val maintenanceMode: Boolean? = null,

    @SerialName("maintenance_message")
    val maintenanceMessage: String? = null,

    @SerialName("feature_flags")
    val featureFlags: FeatureFlagsDto? = null,

    @SerialName("network_access")
    val networkAccess: NetworkAccessDto? = null,

    @SerialName("geoasset_urls")
    val geoassetUrls: GeoassetUrlsDto? = null,

    @SerialName("probe_targets")
    val probeTargets: ProbeTargetsDto? = null,

    @SerialName("api_domains")
    val apiDomains: List<String> = emptyList(),

    @SerialName("monetization")
    val monetization: MonetizationDto? = null,

    @SerialName("client_reporting")
    val clientReporting: ClientReportingDto? = null,

    @SerialName("diagnostics_request")
    val diagnosticsRequest: DiagnosticsRequestDto? = null,

    @SerialName("diagnostics_verbose_until")
    val diagnosticsVerboseUntil: String? = null,

    @SerialName("dedicated_nodes_promo_until")
    val dedicatedNodesPromoUntil: String? = null,
)

/*
 * Describes a configuration payload decoded from JSON whose snake_case keys map onto Kotlin
 * properties through SerialName. Every property has a default, so a response missing any key still
 * decodes. Through RawJsonHolder, a caller can hand over the raw JSON value after decoding. That
 * call must come after construction, because rawJson is Transient and decoding never fills it.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * The nested productAppVersions map is keyed by two string levels. Version bounds and the "until"
 * values stay unparsed strings, so comparison or parsing happens wherever they are read.
 */
@Serializable
data class AppConfigDto(
    @SerialName("effective_app_version") val effectiveAppVersion: AppVersionDto? = null,
    @SerialName("product_app_versions") val productAppVersions: Map<String, Map<String, AppVersionDto>> = emptyMap(),
    @SerialName("app_versions") val appVersions: Map<String, AppVersionDto> = emptyMap(),
    @SerialName("app_version") val appVersion: AppVersionDto? = null,
    @SerialName("latest_app_version") val latestAppVersion: String? = null,
    @SerialName("min_app_version") val minAppVersion: String? = null,
    @SerialName("force_update") val forceUpdate: Boolean? = null,
    @SerialName("update_url") val updateUrl: String? = null,
    @SerialName("update_message") val updateMessage: String? = null,
    @SerialName("maintenance_mode") val maintenanceMode: Boolean? = null,
    @SerialName("maintenance_message") val maintenanceMessage: String? = null,
    @SerialName("feature_flags") val featureFlags: FeatureFlagsDto? = null,
    @SerialName("network_access") val networkAccess: NetworkAccessDto? = null,
    @SerialName("geoasset_urls") val geoassetUrls: GeoassetUrlsDto? = null,
    @SerialName("probe_targets") val probeTargets: ProbeTargetsDto? = null,
    @SerialName("api_domains") val apiDomains: List<ApiDomainDto> = emptyList(),
    val monetization: MonetizationDto? = null,
    @SerialName("client_reporting") val clientReporting: ClientReportingDto? = null,
    @SerialName("diagnostics_request") val diagnosticsRequest: DiagnosticsRequestDto? = null,
    @SerialName("diagnostics_verbose_until") val diagnosticsVerboseUntil: String? = null,
    @SerialName("dedicated_nodes_promo_until") val dedicatedNodesPromoUntil: String? = null,
) : RawJsonHolder {
    // Raw JSON this config was decoded from; not part of the serialized form.
    @Transient
    var rawJson: k7.A_2? = null

    // Replaces any earlier value, and passing null clears it.
    override fun attachRawJson(json: k7.A_2?) {
        rawJson = json
    }
}

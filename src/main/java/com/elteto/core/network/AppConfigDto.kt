/*
 * Holds the app configuration payload as decoded with kotlinx.serialization, mapping snake_case
 * JSON keys to Kotlin properties through SerialName. Every constructor property has a default, so
 * a missing key decodes to null or an empty map or list rather than failing. Through
 * RawJsonCarrier the class also carries a rawJson object that the serializer never reads or
 * writes, so it stays null unless code assigns it after decoding.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonObject

/**
 * Version data comes in several shapes: a single effective or plain version, a map keyed by one
 * string, a map nested two string keys deep, and bare strings for the latest and minimum versions.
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
) : RawJsonCarrier {
    // Not serialized; kept out of equals, hashCode and toString.
    @Transient
    override var rawJson: JsonObject? = null
}

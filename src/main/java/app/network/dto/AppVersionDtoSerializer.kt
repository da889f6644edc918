/*
 * Holds the JSON shape of the app version information, decoded with kotlinx.serialization, with
 * @SerialName mapping snake_case keys to camelCase properties.
 */
package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable with a null default, so keys missing from the JSON decode as null
 * instead of failing.
 */
@Serializable
data class AppVersionDto2(
    val product: String? = null,
    val platform: String? = null,
    val source: String? = null,
    @SerialName("latest_version") val latestVersion: String? = null,
    @SerialName("min_supported_version") val minSupportedVersion: String? = null,
    @SerialName("force_update") val forceUpdate: Boolean? = null,
    @SerialName("update_message") val updateMessage: String? = null,
    @SerialName("update_message_i18n")
    val updateMessageI18n: Map<String, String>? = null,
    @SerialName("app_store_url") val appStoreUrl: String? = null,
    @SerialName("direct_download") val directDownload: DirectDownloadDto? = null,
)

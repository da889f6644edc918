/*
 * Holds update data for a product and platform: the latest and minimum supported versions, a force
 * flag, messages keyed by map entry, and download targets. Every field defaults to null, so an
 * absent key just leaves that field null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AppVersionDto(
    val product: String? = null,
    val platform: String? = null,
    val source: String? = null,
    val latestVersion: String? = null,
    val minSupportedVersion: String? = null,
    val forceUpdate: Boolean? = null,
    val updateMessage: String? = null,
    val updateMessageI18n: Map<String, String>? = null,
    val appStoreUrl: String? = null,
    val directDownload: DirectDownloadDto? = null
)

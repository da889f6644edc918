/*
 * Download details whose fields are all nullable and default to null, so any key may be absent.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class DirectDownloadDto(
    val version: String? = null,
    val build: String? = null,
    val url: String? = null,
    val sha256: String? = null,
    val sizeBytes: Long? = null,
)

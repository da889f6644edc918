/*
 * A serializable download record; only build may be missing from input.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
public data class DirectDownload(
    val version: String,
    val build: String? = null,
    val url: String,
    val sha256: String,
    val sizeBytes: Long
)

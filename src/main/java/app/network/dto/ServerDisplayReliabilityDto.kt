/*
 * Serializable holder of level, notice flag and code, title and message, each defaulting to null.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ServerDisplayReliabilityDto(
    val level: String? = null,
    val noticeRequired: Boolean? = null,
    val noticeCode: String? = null,
    val title: String? = null,
    val message: String? = null
)

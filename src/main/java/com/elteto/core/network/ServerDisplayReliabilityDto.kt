/*
 * Holds display reliability details for JSON via kotlinx.serialization; every property defaults to
 * null, so absent keys still decode.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServerDisplayReliabilityDto(
    val level: String? = null,
    @SerialName("notice_required")
    val noticeRequired: Boolean? = null,
    @SerialName("notice_code")
    val noticeCode: String? = null,
    val title: String? = null,
    val message: String? = null
)

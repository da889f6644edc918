/*
 * Carries optional server display-naming fields for kotlinx.serialization, mapping three
 * snake_case JSON keys onto camelCase properties.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so input that leaves out any of these keys still decodes.
 */
@Serializable
data class ServerDisplayNamingDto(
    val prefix: String? = null,
    val index: Int? = null,
    @SerialName("index_kind") val indexKind: String? = null,
    @SerialName("short_name") val shortName: String? = null,
    @SerialName("full_name") val fullName: String? = null,
)

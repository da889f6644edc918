/*
 * Holds serializable display hints; each field has a default, so missing keys decode to null or
 * false.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerDisplayReliability(
    val level: String? = null,
    val noticeRequired: Boolean = false,
    val noticeCode: String? = null,
    val title: String? = null,
    val message: String? = null,
)

/*
 * Holds one alias record for kotlinx.serialization JSON, mapping snake_case keys to properties; a
 * missing email decodes as null, and a missing requires_otp decodes as true.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class GrowthAcceptanceAliasDto(
    @SerialName("binding_id") val bindingId: String,
    val alias: String,
    @SerialName("account_kind") val accountKind: String,
    val email: String? = null,
    @SerialName("requires_otp") val requiresOtp: Boolean = true,
)

/*
 * Decoded reply to sending an email code; any field the server omits stays null.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmailCodeSendResponseDto(
    val message: String? = null,
    @SerialName("expires_in")
    val expiresIn: Long? = null,
    @SerialName("resend_after")
    val resendAfter: Long? = null
)

/*
 * Decodes one referral history entry; missing keys decode as null instead of failing, since every
 * field has a null default.
 */
package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReferralHistoryItemDto(
    @SerialName("email_masked") val emailMasked: String? = null,
    val status: String? = null,
    @SerialName("completed_at") val completedAt: String? = null
)

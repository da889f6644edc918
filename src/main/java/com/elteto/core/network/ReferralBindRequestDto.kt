package com.elteto.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body for binding a referral code. */
@Serializable
data class ReferralBindRequestDto(
  @SerialName("referral_code") val referralCode: String,
)

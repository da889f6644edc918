/*
 * UI state for binding a referral code. It covers the input, loading, error and success results, a
 * cooldown in seconds (zero means none) and a flag marking a bind that is waiting for refresh.
 */
package com.elteto.app

import com.elteto.core.model.ReferralBindResult

internal data class ReferralBindUiState(
    val code: String = "",
    val isLoading: Boolean = false,
    val errorMessage: ReferralBindMessage? = null,
    val isSuccess: Boolean = false,
    val successResult: ReferralBindResult? = null,
    val cooldownSecondsRemaining: Int = 0,
    val boundPendingRefresh: Boolean = false,
)

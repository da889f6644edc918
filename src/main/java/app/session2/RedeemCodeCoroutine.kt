/*
 * Redeems a promo code and moves the view model's mutable state through submitting, success and
 * error. A blank code fails at once, with no redeem call. On success, any entitlement, sent by the
 * server or built from an active promo, goes to SourceSelectionJob before the success state is
 * published and referral status reloads. On failure, the error message becomes a short key, and a
 * rate limit starts a countdown kept in redeemJob.
 */
package app.session2

import androidx.lifecycle.viewModelScope
import app.billing.PromoRedeemer
import app.billing.SourceSelectionJob
import app.model.EntitlementSnapshot
import app.model.PremiumAccessSource
import app.model.RateLimitException
import app.model.RouteHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun redeemCodeCoroutine(
    code: String,
    viewModel: ReferralViewModel,
    source: RedeemStep,
) {
    val s = viewModel.mutableState
    // Trimming comes before the emptiness check, so a code made only of whitespace counts as
    // empty.
    val normalized = RouteHelper.uppercaseTrimmed(code)
    if (normalized.isEmpty()) {
        s.value = s.value.copy(
            errorMessage = "empty",
            step = null,
            successState = null,
        )
        return
    }
    s.value = s.value.copy(isSubmitting = true, errorMessage = null, step = source)
    runCatching {
        withContext(viewModel.promoRepository.dispatchers.io) {
            PromoRedeemer(viewModel.promoRepository, normalized)
        }
    }.onSuccess { result ->
        val promo = result.promo
        // Fall back to a promo-based entitlement when the server sent none but the promo is already active
        val entitlement = result.entitlement ?: if (promo.isActiveNow) {
            EntitlementSnapshot(
                isEntitled = true,
                expiresAt = promo.effectiveEndsAt,
                source = PremiumAccessSource.ACTIVE_PROMO,
            )
        } else null
        if (entitlement != null) {
            withContext(viewModel.subscriptionRepository.dispatchers.io) {
                SourceSelectionJob(entitlement, viewModel.subscriptionRepository)
            }
        }
        // Any failure here is swallowed, so it cannot stop the success state from being published
        // below.
        runCatching { viewModel.preferences() }
        s.value = s.value.copy(
            isSubmitting = false,
            code = normalized,
            step = null,
            successState = PromoRedeemSuccessState(
                message = result.message,
                isActiveNow = promo.isActiveNow,
                campaignKey = promo.campaignKey,
                durationDays = promo.durationDays,
            ),
            errorMessage = null,
        )
        viewModel.loadReferralStatus()
    }.onFailure { error ->
        val code = when (error.message?.trim()?.lowercase()) {
            "empty" -> "empty"
            "invalid_code", "invalid or inactive promo code" -> "invalid_code"
            "code_expired" -> "code_expired"
            "already_redeemed", "already redeemed this code" -> "already_redeemed"
            "redemption limit reached", "quota_exhausted" -> "quota_exhausted"
            "rate_limited" -> "rate_limited"
            else -> "generic"
        }
        // The lookup ignores case and surrounding spaces, so " Already Redeemed This Code" becomes
        // "already_redeemed", and unknown messages become "generic".
        s.value = s.value.copy(
            isSubmitting = false,
            errorMessage = code,
            step = null,
            successState = null,
        )
        if (error is RateLimitException) {
            val seconds = error.retryAfterSeconds ?: 60L
            // The previous countdown is cancelled first, so only one countdown writes to the
            // state.
            viewModel.redeemJob?.cancel()
            // A value of 7200 becomes 3600 and a value of 0 becomes 1; a missing value was already
            // set to 60.
            val coerced = seconds.coerceIn(1L, 3600L).toInt()
            viewModel.redeemJob = viewModel.viewModelScope.launch {
                CountdownJob(coerced, viewModel)
            }
        }
    }
}

/*
 * Binds a referral code through the remote source and maps the reply into a ReferralBindResult.
 */
package app.billing

import app.main.executeWithErrorMapping
import app.model.ReferralBindResult
import app.model.uppercaseTrimmedOrNull

class ReferralCodeLoader(
    private val repository: RemoteSource,
    private val referralCode: String,
) {
    suspend fun load(): ReferralBindResult {
        // A code that normalizes to null fails with IllegalStateException before any network call.
        val normalizedCode = referralCode.uppercaseTrimmedOrNull()
            ?: error("Referral code must not be blank.")
        val response = executeWithErrorMapping {
            repository.bindReferral(referralCode = normalizedCode)
        }
        // A missing message or masked email becomes an empty string. The reward fields pass
        // through unchanged.
        return ReferralBindResult(
            message = response.message.orEmpty(),
            referrerMaskedEmail = response.referrerMaskedEmail.orEmpty(),
            rewardDays = response.rewardDays,
            rewardPolicy = response.rewardPolicy,
            rewardPolicyVersion = response.rewardPolicyVersion,
        )
    }
}

/*
 * Fetches the referral status through the store's service and returns the response unchanged.
 */
package app.billing

import app.network.dto.ReferralClaimResponse

class CloseSessionCoroutine(
    private val store: CallRunner
) {
    suspend operator fun invoke(): ReferralClaimResponse {
        return store.service.getReferralStatus()
    }
}

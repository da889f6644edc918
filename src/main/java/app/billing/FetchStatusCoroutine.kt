/*
 * Sends a referral claim built from the given index through the store's service and returns the
 * raw response.
 */
package app.billing

import app.network.dto.ReferralClaimRequest
import app.network.dto.ReferralClaimResponse

class FetchStatusCoroutine(
    private val store: CallRunner,
    private val index: Int
) {
    suspend operator fun invoke(): ReferralClaimResponse {
        return store.service.claimReferral(ReferralClaimRequest(index))
    }
}

/*
 * Runs a referral claim for the given index inside executeWithErrorMapping and flattens the reply
 * into a claim result.
 */
package app.billing

import app.model.ReferralClaimResult
import app.network.dto.executeWithErrorMapping

class MapSnapshotCoroutine(
    private val store: CallRunner,
    private val index: Int
) {
    suspend operator fun invoke(): ReferralClaimResult {
        val response = executeWithErrorMapping { FetchStatusCoroutine(store, index).invoke() }
        // A missing message becomes an empty string and missing reward days become 0; the expiry
        // is passed through and may be null.
        return ReferralClaimResult(
            message = response.message.orEmpty(),
            rewardDays = response.rewardDays ?: 0,
            premiumExpiresAt = response.premiumExpiresAt
        )
    }
}

/*
 * Fetches rewarded-ad eligibility through the repository's API service and converts the response
 * DTO into the app model, normalising optional fields on the way.
 */
package app.billing

import app.model.RewardedAdEligibility
import app.network.dto.parseIsoMillis
import app.network.dto.toUnitInterval

object ProfileMapper {
    suspend fun map(repo: SubscriptionRepository): RewardedAdEligibility {
        val dto = repo.apiService.getRewardedAdEligibility()
        // Optional text fields are trimmed and become null when blank, so "  " maps to null.
        // Timestamps go through parseIsoMillis, entry points default to an empty list, and the
        // threshold ratio passes through toUnitInterval.
        return RewardedAdEligibility(
            eligible = dto.eligible,
            reason = dto.reason,
            rewardBytes = dto.rewardBytes,
            remainingToday = dto.remainingToday,
            remainingWeek = dto.remainingWeek,
            cooldownSeconds = dto.cooldownSeconds,
            grantedAt = parseIsoMillis(dto.grantedAt),
            sessionId = dto.rewardSessionId,
            userIdHash = dto.ssvCustomData,
            product = dto.product?.trim()?.takeIf { it.isNotEmpty() },
            entryPoints = dto.entryPoints.orEmpty(),
            lowTrafficThresholdRatio = dto.lowTrafficThresholdRatio.toUnitInterval(),
            adUnitId = dto.adUnitId?.trim()?.takeIf { it.isNotEmpty() },
            nextEligibleAt = parseIsoMillis(dto.nextEligibleAt),
            sessionExpiresAt = dto.sessionExpiresAt?.trim()?.takeIf { it.isNotEmpty() },
        )
    }
}

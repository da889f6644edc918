/*
 * Exposes the repository's rewarded-ad status fetch as a bare suspend function, so callers need no
 * repository.
 */
package com.elteto.app

import com.elteto.core.data.SubscriptionRepository
import com.elteto.core.model.RewardedAdStatus

/** Polls rewarded-ad status through [SubscriptionRepository.fetchRewardedAdStatus]. */
internal fun rewardedAdStatusPoller(
    repository: SubscriptionRepository,
): suspend (String) -> RewardedAdStatus {
    // A bound reference, so every poll goes to this same repository instance.
    return repository::fetchRewardedAdStatus
}

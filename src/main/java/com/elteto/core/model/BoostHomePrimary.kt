/*
 * Models the Home Boost primary call-to-action as a sealed set of states, so a when over
 * BoostHomePrimary must cover every case.
 */
package com.elteto.core.model

/**
 * Primary CTA model for the Home Boost surface.
 */
sealed interface BoostHomePrimary {
    /**
     * Singleton state with no data; BoostHomeStatus compares against it to decide visibility.
     */
    data object Hidden : BoostHomePrimary

    /** First-time Boost. */
    data class FirstExperience(
        val durationSec: Long?,
        val autoActivate: Boolean,
    ) : BoostHomePrimary

    data class Available(
        val grantId: String,
        val durationSec: Long?,
        val availableRemainingMillis: Long?,
    ) : BoostHomePrimary

    /**
     * Unlike Available, remainingMillis is non-null here.
     */
    data class Active(
        val grantId: String,
        val remainingMillis: Long,
        val nodeId: String?,
    ) : BoostHomePrimary

    data class AdAvailable(
        val durationSec: Long?,
        val remaining: Int?,
    ) : BoostHomePrimary

    data class AdUnavailable(
        val reason: String?,
        val nextEligibleAtMillis: Long?,
    ) : BoostHomePrimary
}

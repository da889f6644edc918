package com.elteto.app

/** Where a reward flow was entered from. */
enum class RewardEntrySource {
    HOME_LOW_TRAFFIC,
    EXHAUSTED_PAYWALL,
}

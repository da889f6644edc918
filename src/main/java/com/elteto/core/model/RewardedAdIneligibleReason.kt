package com.elteto.core.model

/**
 * Reason reported by the backend for why a rewarded ad can't be started.
 *
 * @property hidesEntry true when the whole rewarded-ad entry should be hidden
 *   (feature disabled, Pro user, or traffic not exhausted). Soft-cap reasons
 *   keep the entry on screen.
 */
enum class RewardedAdIneligibleReason(val key: String, val hidesEntry: Boolean) {
    FEATURE_DISABLED("feature_disabled", true),
    PRO_USER("pro_user", true),
    TRAFFIC_NOT_EXHAUSTED("traffic_not_exhausted", true),
    DAILY_LIMIT("daily_limit_reached", false),
    WEEKLY_LIMIT("weekly_limit_reached", false),
    COOLDOWN("cooldown", false),
    UNKNOWN("unknown", false);

    companion object {
        fun fromBackend(reason: String?): RewardedAdIneligibleReason {
            // Trims and lowercases, so " Daily_Limit_Reached " still matches DAILY_LIMIT.
            val key = reason?.trim()?.lowercase()
            // Null or unmatched input falls back to UNKNOWN, which keeps the entry visible.
            return entries.firstOrNull { it != UNKNOWN && it.key == key } ?: UNKNOWN
        }
    }
}

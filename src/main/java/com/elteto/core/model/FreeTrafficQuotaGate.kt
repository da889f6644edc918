package com.elteto.core.model

/**
 * Whether the free-traffic quota UI is hidden: only when the remote flag is
 * off and the user is neither unlimited nor premium.
 */
object FreeTrafficQuotaGate {
    /**
     * If any one of the three is true, the quota UI stays visible.
     */
    fun isHidden(
        freeTrafficQuotaEnabled: Boolean,
        isUnlimited: Boolean,
        hasPremium: Boolean,
    ): Boolean = !freeTrafficQuotaEnabled && !isUnlimited && !hasPremium
}

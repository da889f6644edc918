/*
 * Lists where premium access can come from, with NONE meaning no source.
 */
package com.elteto.core.model

enum class PremiumAccessSource {
    NONE,
    BACKEND_PLAN,
    ACTIVE_PROMO,
    LOCAL_PURCHASE,
    TRAFFIC_STATE_UNLIMITED
}

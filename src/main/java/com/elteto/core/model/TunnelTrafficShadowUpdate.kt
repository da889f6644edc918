/*
 * Holds the shadow session bytes, milestone and whether they changed.
 */
package com.elteto.core.model

data class TunnelTrafficShadowUpdate(
    val sessionBytes: Long,
    val milestone: TrafficShadowMilestone,
    val shouldPersist: Boolean,
)

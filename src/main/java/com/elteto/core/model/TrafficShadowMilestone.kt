package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Shadow-accounting milestones for traffic usage.
 */
@Serializable
enum class TrafficShadowMilestone {
    /**
     * Serialized by constant name, so renaming a constant breaks previously stored values.
     */
    NONE,
    WARNING_80,
    WARNING_90,
    EXHAUSTED_100,
    DISCONNECT_110,
}

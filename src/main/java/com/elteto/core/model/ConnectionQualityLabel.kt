/*
 * Five connection quality tiers, declared from best (EXCELLENT) to worst (POOR).
 */
package com.elteto.core.model

enum class ConnectionQualityLabel {
    EXCELLENT,
    VERY_GOOD,
    GOOD,
    FAIR,
    POOR
}

/*
 * Serializable routing modes; only RULES compares templates and user rules for profile
 * equivalence.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class RoutingMode {
    GLOBAL,
    RULES,
    DIRECT,
}

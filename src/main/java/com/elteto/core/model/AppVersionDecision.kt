/*
 * Three decisions, declared in rising order from none through optional to force.
 */
package com.elteto.core.model

enum class AppVersionDecision {
    NONE,
    OPTIONAL,
    FORCE
}

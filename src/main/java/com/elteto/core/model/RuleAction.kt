/*
 * Serializable enum whose two constants, PROXY and DIRECT, name a rule's action.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class RuleAction {
    PROXY,
    DIRECT
}

/*
 * Serializable enum with two constants, DOMAIN and IP, naming a rule's type.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class RuleType {
    DOMAIN,
    IP
}

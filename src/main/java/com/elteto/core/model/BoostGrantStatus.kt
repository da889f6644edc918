/*
 * Lists the statuses a BoostGrant can carry; UNKNOWN is its default.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class BoostGrantStatus {
    QUEUED,
    AVAILABLE,
    ACTIVE,
    EXPIRED,
    REVOKED,
    UNKNOWN
}

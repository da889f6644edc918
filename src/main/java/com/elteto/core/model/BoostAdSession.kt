/*
 * A serializable ad session whose optional fields default to null, so payloads that lack them
 * still decode.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostAdSession(
    val sessionId: String,
    val status: String? = null,
    val periodId: String? = null,
    val expiresAtMillis: Long? = null,
    val settleDeadlineMillis: Long? = null,
    val grantId: String? = null,
) {
    /**
     * Exact, case-sensitive match, and a null status gives false.
     */
    val isSettled: Boolean
        get() = status == "settled"

    val isAbandoned: Boolean
        get() = status == "abandoned"
}

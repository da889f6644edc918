/*
 * Pairs a session with custom data, a user identifier and optional ad details.
 */
package com.elteto.core.model

data class BoostAdSessionTicket(
    val session: BoostAdSession,
    val ssvCustomData: String,
    val userIdentifier: String,
    val adUnitId: String?,
    val rewardKind: String?
)

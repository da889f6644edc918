/*
 * Pairs a handoff id with an optional acceptance payload target.
 */
package app.network.dto

class HandoffInfo(
    val handoffId: String,
    expiresAt: String,
    val handoffTarget: GrowthAcceptancePayloadDto?,
)

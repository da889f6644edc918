/*
 * Holds a serializable summary of one user's account, plan and traffic usage.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input; id and status may not.
 */
@Serializable
data class UserSummary(
    val id: String,
    val email: String? = null,
    val status: String,
    val planName: String? = null,
    val isGuest: Boolean? = null,
    val trafficUsed: Long = 0,
    val trafficLimit: Long = 0,
    val trafficState: TrafficStateSnapshot? = null,
)

/*
 * Serializable data holder for one grant record.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the input decode without error.
 */
@Serializable
data class GrowthGrant(
    val id: String? = null,
    val campaignCode: String? = null,
    val rewardBytes: Long? = null,
    val grantedAt: String? = null,
    val status: String? = null
)

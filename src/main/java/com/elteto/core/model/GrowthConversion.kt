/*
 * Plain serializable value holder whose every property is nullable and defaults to null, so
 * kotlinx decoding accepts input that omits any key.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Generated equality and copy cover all ten properties.
 */
@Serializable
data class GrowthConversion(
    val state: String? = null,
    val campaignCode: String? = null,
    val campaignVersion: String? = null,
    val variant: String? = null,
    val currentStep: Int? = null,
    val stageCount: Int? = null,
    val nextRewardBytes: Long? = null,
    val finalAccessMode: String? = null,
    val nextEligibleAt: String? = null,
    val pendingAttempt: GrowthPendingAttempt? = null,
)

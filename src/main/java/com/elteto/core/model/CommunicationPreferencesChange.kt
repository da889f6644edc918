/*
 * Serializable set of optional communication preference values, each defaulting to null when
 * omitted.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CommunicationPreferencesChange(
    val inAppGrowthEnabled: Boolean? = null,
    val pushGrowthEnabled: Boolean? = null,
    val emailGrowthEnabled: Boolean? = null,
    val locale: String? = null
)

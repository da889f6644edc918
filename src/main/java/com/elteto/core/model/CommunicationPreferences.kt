/*
 * Serializable value holding growth-channel flags plus optional version, locale and
 * email-unsubscribe timestamp.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * Fields absent from the input decode to these defaults: in-app and push on, email off.
 */
@Serializable
data class CommunicationPreferences(
    val preferenceVersion: Long? = null,
    val locale: String? = null,
    val inAppGrowthEnabled: Boolean = true,
    val pushGrowthEnabled: Boolean = true,
    val emailGrowthEnabled: Boolean = false,
    val emailUnsubscribedAt: String? = null,
)

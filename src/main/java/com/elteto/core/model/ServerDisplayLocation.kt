/*
 * Carries optional location text for display, with each field nullable and null by default.
 */
package com.elteto.core.model

import kotlinx.serialization.Serializable

/**
 * The defaults let kotlinx.serialization decode input where any key is missing.
 */
@Serializable
data class ServerDisplayLocation(
    val countryCode: String? = null,
    val city: String? = null,
    val cityLocalized: String? = null,
    val precision: String? = null,
    val primaryText: String? = null
)

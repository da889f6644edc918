/*
 * Request body for one client activity event. Every field is nullable with a null default, and
 * property names are used unchanged as JSON keys.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ClientActivityRequestDto(
    val surface: String? = null,
    val event: String? = null,
    val paywallId: String? = null,
    val trigger: String? = null,
    val variant: String? = null,
    val result: String? = null,
    val planId: String? = null,
    val occurredAt: String? = null,
    val eventId: String? = null,
    val installId: String? = null,
    val analyticsConsent: Boolean? = null,
)

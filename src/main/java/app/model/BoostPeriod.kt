/*
 * Serializable period with an id and optional start, end and timezone.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostPeriod(
    val id: String,
    val startsAtMillis: Long? = null,
    val endsAtMillis: Long? = null,
    val timezone: String? = null,
)

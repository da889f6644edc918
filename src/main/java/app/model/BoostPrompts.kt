/*
 * Serializable boost-prompt state; every field is optional, and allowed defaults to false when
 * absent.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class BoostPrompts(
    val shown: Int? = null,
    val max: Int? = null,
    val minIntervalSec: Long? = null,
    val nextAllowedAtMillis: Long? = null,
    val allowed: Boolean = false,
) {
    companion object
}

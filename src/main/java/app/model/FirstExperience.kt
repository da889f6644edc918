/*
 * Describes a first-use connection grant with an optional duration in seconds and an auto-activate
 * flag.
 */
package app.model

data class FirstExperience(
    val durationSec: Long?,
    val autoActivate: Boolean,
) : ConnectionGrant

/*
 * Holds one optional DedicatedNodeDto, with node defaulting to null when none is given.
 */
package app.network.dto

@f7.g
data class DedicatedNodeEnvelopeDto(
    val node: DedicatedNodeDto? = null,
)

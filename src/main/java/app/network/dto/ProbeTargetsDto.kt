/*
 * Serializable holder of four optional untyped JSON values, tcp, udp, quic and dns, each null when
 * absent.
 */
package app.network.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ProbeTargetsDto(
    val tcp: JsonElement? = null,
    val udp: JsonElement? = null,
    val quic: JsonElement? = null,
    val dns: JsonElement? = null,
) {
    public companion object
}

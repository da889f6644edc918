package app.network.dto

import kotlinx.serialization.Serializable

/**
 * Each protocol target is optional; an absent key decodes to null.
 */
@Serializable
data class ProbeTargetsDto(
    val tcp: ProbeTarget? = null,
    val udp: ProbeTarget? = null,
    val quic: ProbeTarget? = null,
    val dns: ProbeTarget? = null,
) {
    public companion object
}

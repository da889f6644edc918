/*
 * Turns Libbox log lines into at most one pending transport failure per session. beginSession sets
 * the endpoint port and clears any failure. recordLog keeps only the first classified failure, and
 * consume hands it out once and clears it. Atomics let these calls come from different threads.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnTransportFailure
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/** Classifies diagnostic log lines into transport failures. */
class LibboxTransportFailureTracker {
    private val endpointPort = AtomicInteger(NO_ENDPOINT_PORT)
    private val failure = AtomicReference<VpnTransportFailure?>(null)

    fun beginSession(endpointPort: Int) {
        this.endpointPort.set(endpointPort.takeIf { it in 1..65_535 } ?: NO_ENDPOINT_PORT)
        failure.set(null)
    }

    fun recordLog(rawMessage: String) {
        val observed = classify(rawMessage, endpointPort.get()) ?: return
        // A later failure never replaces one that is still unconsumed.
        failure.compareAndSet(null, observed)
    }

    fun consume(): VpnTransportFailure? = failure.getAndSet(null)

    private fun classify(
        rawMessage: String,
        expectedEndpointPort: Int,
    ): VpnTransportFailure? {
        // ANSI color codes are stripped and the text is lowercased, so all later checks ignore
        // case.
        val normalized = ANSI_ESCAPE.replace(rawMessage, "").lowercase(Locale.ROOT)
        if (
            "outbound/vless[proxy]" in normalized &&
            ("reality handshake" in normalized || "vless handshake" in normalized)
        ) {
            return VpnTransportFailure.REALITY_HANDSHAKE_FAILED
        }
        // Handshake failures are reported even without an endpoint port, but a TCP timeout needs
        // one.
        if (expectedEndpointPort == NO_ENDPOINT_PORT) return null

        val proxyDialFailure =
            "outbound/vless[proxy]" in normalized ||
                "dns: exchange failed" in normalized
        if (!proxyDialFailure) return null
        val match = TCP_DIAL_TIMEOUT.find(normalized) ?: return null
        val dialedPort = match.groupValues[1].toIntOrNull()
        // For example, a proxy line containing "dial tcp example:443: i/o timeout" yields
        // TCP_TIMEOUT only when the session port is 443.
        return if (dialedPort == expectedEndpointPort) VpnTransportFailure.TCP_TIMEOUT else null
    }

    private companion object {
        private const val NO_ENDPOINT_PORT = -1
        private val ANSI_ESCAPE = "\\u001B\\[[;\\d]*m".toRegex()

        // Accept both numeric and hostname destinations and both timeout phrasings.
        // Matching is scoped to the endpoint's TCP port when one is set.
        private val TCP_DIAL_TIMEOUT =
            "dial tcp (?:\\[[^]]+]|[^: \\t]+):(\\d+):[^\\n]*(?:i/o timeout|timed out)".toRegex(RegexOption.IGNORE_CASE)
    }
}

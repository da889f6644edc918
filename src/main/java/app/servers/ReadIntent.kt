/*
 * Immutable value pairing a generation number, an authority and a passive-latency force flag.
 */
package app.servers

data class ReadIntent(val generation: Long, val authority: Any?, val forcePassiveLatency: Boolean)

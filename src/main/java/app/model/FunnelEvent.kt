/*
 * Funnel event in which only the name is required; the timestamp defaults to when the instance is
 * built.
 */
package app.model

data class FunnelEvent(
    val name: FunnelName,
    val paywallId: String? = null,
    val trigger: String? = null,
    val variant: String? = null,
    val result: String? = null,
    val planId: String? = null,
    val occurredAtEpochMillis: Long = System.currentTimeMillis(),
    val eventId: String? = null,
)

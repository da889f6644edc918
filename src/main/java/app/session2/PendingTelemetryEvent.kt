/*
 * Serializable record holding an event name, its JSON-valued properties and a Long q.
 */
package app.session2

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class PendingTelemetryEvent(
    val event: String,
    val properties: Map<String, JsonElement>,
    val q: Long,
)

/*
 * Holds a UTC millisecond timestamp format, a regex for a quoted ts field, and a converter from
 * plain values and maps to JSON elements.
 */
package app.session2

import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object JsonSupport {
    val TIMESTAMP_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        .withZone(ZoneOffset.UTC)
    /**
     * Group 1 captures the text between the quotes after "ts":, so "ts":"abc" yields abc.
     */
    val TIMESTAMP_PATTERN = Regex("\"ts\":\"([^\"]+)\"")

    // Entries with a null value are left out of the object.
    private fun Map<*, *>.toJsonElement(): JsonElement =
        JsonObject(
            entries
                .filter { it.value != null }
                .associateBy({ it.key.toString() }, { it.value.toJsonElement() }),
        )

    fun Any?.toJsonElement(): JsonElement =
        when (this) {
            null -> JsonNull
            is Boolean -> JsonPrimitive(this)
            is Number -> JsonPrimitive(this)
            is Map<*, *> -> this.toJsonElement()
            else -> JsonPrimitive(this.toString())
        }
}

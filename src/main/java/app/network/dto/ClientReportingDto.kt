/*
 * Serializable reporting settings whose sample, rate and version fields are kept as raw JSON
 * elements.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement

/**
 * All four fields default to null, so every key may be missing from the input.
 */
@Serializable
data class ClientReportingDto(
    val analyticsSample: Map<String, JsonElement>? = null,
    val errorSampleRate: JsonElement? = null,
    val policyVersion: JsonElement? = null,
    val analyticsUid: String? = null,
) {
    /**
     * Slots 1 to 3 are null, so only the map-typed analyticsSample has a serializer kept in this
     * array.
     */
    public companion object {
        /**
         * Slot 0 is analyticsSample's map serializer, which ClientReportingDtoSerializer reads.
         */
        public val serializers: Array<KSerializer<*>?> = arrayOf(MapSerializer(String.serializer(), JsonElement.serializer()), null, null, null)
    }
}

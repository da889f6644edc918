/*
 * Converts NetworkAccessDto to and from serialized form as an object of six optional, nullable
 * elements: four Boolean flags plus the two strings mode and reason. The descriptor assigns
 * indices 0 to 5. childSerializers, the decode branches, the encode calls and the constructor call
 * all depend on that order. Decoding starts each local at null, so an absent flag stays null
 * rather than false. Encoding skips null elements unless the format asks to encode defaults, in
 * which case every element is passed to the encoder.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
internal object NetworkAccessDtoSerializer : GeneratedSerializer<NetworkAccessDto> {
    /**
     * Indices: 0 allowed, 1 mode, 2 reason, 3 independent_nodes_allowed, 4 shared_nodes_allowed, 5
     * upgrade_prompt_required.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.network.NetworkAccessDto") {
            element<Boolean?>("allowed", isOptional = true)
            element<String?>("mode", isOptional = true)
            element<String?>("reason", isOptional = true)
            element<Boolean?>("independent_nodes_allowed", isOptional = true)
            element<Boolean?>("shared_nodes_allowed", isOptional = true)
            element<Boolean?>("upgrade_prompt_required", isOptional = true)
        }
    override fun childSerializers(): Array<KSerializer<*>> {
            // Shared serializer instances; the array order b, s, s, b, b, b mirrors the
            // descriptor's element types.
            val b = Boolean.serializer()
            val s = String.serializer()
            return arrayOf(b.nullable, s.nullable, s.nullable, b.nullable, b.nullable, b.nullable)
        }
    override fun deserialize(decoder: Decoder): NetworkAccessDto {
            val descriptor = descriptor
            val composite = decoder.beginStructure(descriptor)
            var allowed: Boolean? = null
            var mode: String? = null
            var reason: String? = null
            var independent: Boolean? = null
            var shared: Boolean? = null
            var prompt: Boolean? = null
            var done = true
            // Each pass handles one key by its index; -1 means the object is finished and stops
            // the loop.
            while (done) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    -1 -> done = false
                    // A key sent twice is decoded twice, and the last value wins.
                    0 -> allowed = composite.decodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), allowed)
                    1 -> mode = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), mode)
                    2 -> reason = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), reason)
                    3 -> independent = composite.decodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), independent)
                    4 -> shared = composite.decodeNullableSerializableElement(descriptor, 4, Boolean.serializer(), shared)
                    5 -> prompt = composite.decodeNullableSerializableElement(descriptor, 5, Boolean.serializer(), prompt)
                    else -> throw UnknownFieldException(index)
                }
            }
            composite.endStructure(descriptor)
            // Constructor arguments are positional: independent, shared and prompt feed the
            // independent-nodes, shared-nodes and upgrade-prompt properties in that order.
            return NetworkAccessDto(allowed, mode, reason, independent, shared, prompt)
        }
    override fun serialize(encoder: Encoder, value: NetworkAccessDto) {
            val descriptor = descriptor
            val composite = encoder.beginStructure(descriptor)
            // Example: allowed set to false is non-null, so it is written even when defaults are
            // not encoded; only null is dropped.
            if (composite.shouldEncodeElementDefault(descriptor, 0) || value.allowed != null) composite.encodeNullableSerializableElement(descriptor, 0, Boolean.serializer(), value.allowed)
            if (composite.shouldEncodeElementDefault(descriptor, 1) || value.mode != null) composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.mode)
            if (composite.shouldEncodeElementDefault(descriptor, 2) || value.reason != null) composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.reason)
            if (composite.shouldEncodeElementDefault(descriptor, 3) || value.independentNodesAllowed != null) composite.encodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), value.independentNodesAllowed)
            if (composite.shouldEncodeElementDefault(descriptor, 4) || value.sharedNodesAllowed != null) composite.encodeNullableSerializableElement(descriptor, 4, Boolean.serializer(), value.sharedNodesAllowed)
            // When the format encodes defaults, a null upgradePromptRequired still reaches
            // encodeNullableSerializableElement, and the format decides how the null is written.
            if (composite.shouldEncodeElementDefault(descriptor, 5) || value.upgradePromptRequired != null) composite.encodeNullableSerializableElement(descriptor, 5, Boolean.serializer(), value.upgradePromptRequired)
            // Closes the object and must follow every element write.
            composite.endStructure(descriptor)
        }
}

/*
 * Serializes a payload of five scalar fields and a list of rollout aliases, all six required and
 * named in snake_case. serialize writes every element in descriptor order and never skips
 * defaults. deserialize reads elements in whatever order the input gives them and flags each one
 * in a bit mask. After endStructure it either builds the DTO or throws MissingFieldException for a
 * required name whose bit is clear.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object GrowthAcceptancePayloadSerializer : KSerializer<GrowthAcceptancePayloadDto> {

    /**
     * The element order here fixes indices 0 through 5 for both methods. Reordering or inserting
     * an element means renumbering every encode and decode call and every mask bit.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.network.GrowthAcceptancePayloadDto") {
        element("schema_version", Int.serializer().descriptor, isOptional = false)
        element("run_id", String.serializer().descriptor, isOptional = false)
        element("platform", String.serializer().descriptor, isOptional = false)
        element("backend_sha", String.serializer().descriptor, isOptional = false)
        element("expires_at", String.serializer().descriptor, isOptional = false)
        element("aliases", ListSerializer(app.network.dto.GrowthRolloutAliasDto.serializer()).descriptor, isOptional = false)
    }

    /**
     * All six elements are written unconditionally because none is optional, so the output always
     * carries every key, even an empty aliases list.
     */
    override fun serialize(encoder: Encoder, value: GrowthAcceptancePayloadDto) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeIntElement(descriptor, 0, value.schemaVersion)
        composite.encodeStringElement(descriptor, 1, value.runId)
        composite.encodeStringElement(descriptor, 2, value.platform)
        composite.encodeStringElement(descriptor, 3, value.backendSha)
        composite.encodeStringElement(descriptor, 4, value.expiresAt)
        composite.encodeSerializableElement(descriptor, 5, ListSerializer(app.network.dto.GrowthRolloutAliasDto.serializer()), value.aliases)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): GrowthAcceptancePayloadDto {
        val composite = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read.
        var bitMask0 = 0
        // field0 starts at 0 because Int is primitive. The mask decides whether schema_version was
        // present, so an explicit input of 0 still counts as present.
        var field0 = 0
        var field1: kotlin.String? = null
        var field2: kotlin.String? = null
        var field3: kotlin.String? = null
        var field4: kotlin.String? = null
        var field5: kotlin.collections.List<app.network.dto.GrowthRolloutAliasDto>? = null
        while (true) {
            when (val i = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    field0 = composite.decodeIntElement(descriptor, 0)
                    bitMask0 = bitMask0 or (1 shl 0)
                }
                1 -> {
                    field1 = composite.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or (1 shl 1)
                }
                2 -> {
                    field2 = composite.decodeStringElement(descriptor, 2)
                    bitMask0 = bitMask0 or (1 shl 2)
                }
                3 -> {
                    field3 = composite.decodeStringElement(descriptor, 3)
                    bitMask0 = bitMask0 or (1 shl 3)
                }
                4 -> {
                    field4 = composite.decodeStringElement(descriptor, 4)
                    bitMask0 = bitMask0 or (1 shl 4)
                }
                5 -> {
                    // This is the only element that needs a nested serializer; the other five use
                    // primitive element reads.
                    field5 = composite.decodeSerializableElement(descriptor, 5, ListSerializer(app.network.dto.GrowthRolloutAliasDto.serializer()), field5)
                    bitMask0 = bitMask0 or (1 shl 5)
                }
                else -> throw UnknownFieldException(i)
            }
        }
        composite.endStructure(descriptor)
        // Missing fields are checked in element order, so the exception names the lowest-indexed
        // absent one: input lacking both run_id and expires_at reports run_id. The casts only drop
        // nullability, because a set bit means the slot received a non-null decoded value.
        return GrowthAcceptancePayloadDto(
            schemaVersion = (if (bitMask0 and (1 shl 0) != 0) field0 else throw MissingFieldException("schema_version", descriptor.serialName)),
            runId = (if (bitMask0 and (1 shl 1) != 0) field1 else throw MissingFieldException("run_id", descriptor.serialName)) as kotlin.String,
            platform = (if (bitMask0 and (1 shl 2) != 0) field2 else throw MissingFieldException("platform", descriptor.serialName)) as kotlin.String,
            backendSha = (if (bitMask0 and (1 shl 3) != 0) field3 else throw MissingFieldException("backend_sha", descriptor.serialName)) as kotlin.String,
            expiresAt = (if (bitMask0 and (1 shl 4) != 0) field4 else throw MissingFieldException("expires_at", descriptor.serialName)) as kotlin.String,
            aliases = (if (bitMask0 and (1 shl 5) != 0) field5 else throw MissingFieldException("aliases", descriptor.serialName)) as kotlin.collections.List<app.network.dto.GrowthRolloutAliasDto>,
        )
    }
}

/*
 * Hand-written kotlinx.serialization serializer for BoostStateResponseDto. The structure has one
 * optional, nullable element, boost, which is encoded and decoded through
 * BoostSnapshotDtoSerializer. Encoding skips a null boost unless the format asks for defaults, and
 * decoding leaves boost null when the key is absent.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object BoostStateResponseDtoSerializer : GeneratedSerializer<app.network.dto.BoostStateResponseDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostStateResponseDto", this, 1).apply {
            addElement("boost", true)
        }

    override fun serialize(encoder: Encoder, value: app.network.dto.BoostStateResponseDto) {
        val output = encoder.beginStructure(descriptor)
        // A null boost is written only when the encoder requests default values; a non-null one is
        // always written.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.boost != null) {
            output.encodeNullableSerializableElement(
                descriptor, 0, BoostSnapshotDtoSerializer, value.boost
            )
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): app.network.dto.BoostStateResponseDto {
        val input = decoder.beginStructure(descriptor)
        var boost: app.network.dto.BoostSnapshotDto? = null
        var done = false
        while (!done) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> done = true
                // The previous value is passed along, so if index 0 repeats, the snapshot
                // serializer receives the earlier result.
                0 -> boost = input.decodeNullableSerializableElement(
                    descriptor, 0, BoostSnapshotDtoSerializer, boost
                )
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        input.endStructure(descriptor)
        // There is no missing-field check because the element is optional, so an empty object
        // yields boost = null.
        return app.network.dto.BoostStateResponseDto(boost = boost)
    }

    /**
     * Element serializers are listed in index order; the nullable wrapper matches the optional
     * boost element that permits null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        BoostSnapshotDtoSerializer.nullable
    )
}

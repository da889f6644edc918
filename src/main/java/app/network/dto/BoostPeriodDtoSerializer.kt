/*
 * Converts BoostPeriodDto to and from kotlinx.serialization formats through four optional,
 * nullable string keys: id, starts_at, ends_at and timezone. deserialize reads elements in
 * whatever order the decoder yields them, keeps each in a local, and records which ones were seen
 * in a bitmask that goes to the BoostPeriodDto constructor. serialize writes each field in index
 * order, skipping nulls unless the format encodes defaults. The descriptor, childSerializers, the
 * decode branches and the encode calls must all give each key the same index from 0 to 3.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object BoostPeriodDtoSerializer : GeneratedSerializer<BoostPeriodDto> {
    /**
     * Each element is added as optional, so formats treat a missing key as a default and the field
     * stays null.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostPeriodDto", this, 4).also { it.addElement("id", true); it.addElement("starts_at", true); it.addElement("ends_at", true); it.addElement("timezone", true) }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer.nullable, StringSerializer.nullable, StringSerializer.nullable, StringSerializer.nullable)
    override fun deserialize(decoder: Decoder): BoostPeriodDto {
        val composite = decoder.beginStructure(descriptor)
        var localId: String? = null; var localStartsAt: String? = null; var localEndsAt: String? = null
        // localBitMask sets bit n when element n is decoded. For example, only starts_at and
        // timezone present gives 2 or 8 = 10.
        var localTimezone: String? = null; var localBitMask = 0; var running = true
        // The loop ends when decodeElementIndex returns -1, the end-of-structure marker. Any index
        // outside 0..3 throws UnknownFieldException.
        while (running) { when (val index = composite.decodeElementIndex(descriptor)) {
            -1 -> running = false
            // If a key repeats, it is decoded again and the later value replaces the earlier one.
            0 -> { localId = composite.decodeNullableSerializableElement(descriptor, 0, StringSerializer, localId); localBitMask = localBitMask or 1 }
            1 -> { localStartsAt = composite.decodeNullableSerializableElement(descriptor, 1, StringSerializer, localStartsAt); localBitMask = localBitMask or 2 }
            2 -> { localEndsAt = composite.decodeNullableSerializableElement(descriptor, 2, StringSerializer, localEndsAt); localBitMask = localBitMask or 4 }
            3 -> { localTimezone = composite.decodeNullableSerializableElement(descriptor, 3, StringSerializer, localTimezone); localBitMask = localBitMask or 8 }
            else -> throw UnknownFieldException(index)
        } }; composite.endStructure(descriptor)
        // The seen-elements bitmask is the first constructor argument, followed by the four fields
        // in descriptor order.
        return BoostPeriodDto(localBitMask, localId, localStartsAt, localEndsAt, localTimezone)
    }
    override fun serialize(encoder: Encoder, value: BoostPeriodDto) {
        val composite = encoder.beginStructure(descriptor)
        // With shouldEncodeElementDefault true, a null field is written as an explicit null.
        // Otherwise only non-null fields reach the output.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.id != null) composite.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.id)
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.startsAt != null) composite.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.startsAt)
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.endsAt != null) composite.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.endsAt)
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.timezone != null) composite.encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.timezone)
        composite.endStructure(descriptor)
    }
    /**
     * BoostPeriodDto has no type parameters, so there are no type-parameter serializers.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

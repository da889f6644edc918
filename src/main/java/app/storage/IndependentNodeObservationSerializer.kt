/*
 * Converts IndependentNodeObservation to and from kotlinx.serialization formats one field at a
 * time. The descriptor fixes seven elements at indexes 0 to 6. serialize writes them in that
 * order. deserialize accepts them in any order and sets one bit in a mask for each index it sees.
 * The mask is checked before the constructor runs, so connectionId is the only field that may be
 * absent.
 */
@file:OptIn(InternalSerializationApi::class)

package app.storage

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

internal object IndependentNodeObservationSerializer : GeneratedSerializer<IndependentNodeObservation> {
    /**
     * Element order sets the indexes that serialize, deserialize and childSerializers all rely on,
     * so reordering any one of them alone mismatches fields. deviceId is nullable but not
     * optional, so its key must be present even when its value is null.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.storage.IndependentNodeObservation") {
        element<String>("eventId"); element<String>("nodeId")
        element<String?>("deviceId"); element<String>("failureStage")
        element<String>("phase"); element<Long>("occurredAtMillis")
        element<String?>("connectionId", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(), String.serializer(), String.serializer().nullable, String.serializer(),
        String.serializer(), Long.serializer(), String.serializer().nullable
    )

    override fun serialize(encoder: Encoder, value: IndependentNodeObservation) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.eventId)
            encodeStringElement(descriptor, 1, value.nodeId)
            encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.deviceId)
            encodeStringElement(descriptor, 3, value.failureStage)
            encodeStringElement(descriptor, 4, value.phase)
            encodeLongElement(descriptor, 5, value.occurredAtMillis)
            // connectionId is written when it is non-null, or when the format asks for defaults to
            // be encoded, as Json's encodeDefaults does. Otherwise a null value is left out rather
            // than written as null.
            if (shouldEncodeElementDefault(descriptor, 6) || value.connectionId != null) encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.connectionId)
        }
    }

    override fun deserialize(decoder: Decoder): IndependentNodeObservation = decoder.decodeStructure(descriptor) {
        // occurredAtMillis starts at 0L only as a placeholder; bit 0x20 must be set before the
        // constructor is reached.
        var eventId: String? = null; var nodeId: String? = null; var deviceId: String? = null; var failureStage: String? = null; var phase: String? = null; var occurredAtMillis = 0L; var connectionId: String? = null; var mask = 0
        // Indexes arrive in input order, and DECODE_DONE ends the loop; any index outside 0 to 6
        // throws.
        while (true) when (val index = decodeElementIndex(descriptor)) {
            CompositeDecoder.DECODE_DONE -> break
            0 -> { eventId = decodeStringElement(descriptor, 0); mask = mask or 0x1 }
            1 -> { nodeId = decodeStringElement(descriptor, 1); mask = mask or 0x2 }
            2 -> { deviceId = decodeNullableSerializableElement(descriptor, 2, String.serializer(), deviceId); mask = mask or 0x4 }
            3 -> { failureStage = decodeStringElement(descriptor, 3); mask = mask or 0x8 }
            4 -> { phase = decodeStringElement(descriptor, 4); mask = mask or 0x10 }
            5 -> { occurredAtMillis = decodeLongElement(descriptor, 5); mask = mask or 0x20 }
            6 -> { connectionId = decodeNullableSerializableElement(descriptor, 6, String.serializer(), connectionId); mask = mask or 0x40 }
            else -> throw SerializationException("Unknown index $index")
        }
        // every field except connectionId is required
        if ((mask and 0x3f) != 0x3f) throwMissingFieldException(mask, 0x3f, descriptor)
        // Reaching this line means bits 0x1 to 0x20 are all set, for example mask 0x3f or 0x7f.
        // Input without phase gives 0x2f and throws above, so none of the !! assertions can fail.
        IndependentNodeObservation(eventId!!, nodeId!!, deviceId, failureStage!!, phase!!, occurredAtMillis, connectionId)
    }
}

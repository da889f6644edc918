/*
 * Converts BoostExpiryDeliveryState to and from any kotlinx.serialization format by hand, as a
 * three-element structure. The descriptor fixes element names and indices, and childSerializers
 * lists their serializers in that same index order. deserialize and serialize both walk those
 * indices inside one beginStructure/endStructure pair. Only occurredAtEpochMillis must be present
 * when decoding; the other two fall back to null and false. serialize leaves those two out when
 * they equal null and false, unless the format asks for defaults.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object BoostExpiryDeliveryStateSerializer : GeneratedSerializer<BoostExpiryDeliveryState> {
    /**
     * Indices 0 to 2 here must match the when branches and encode calls below; the false flag
     * makes element 0 required, and the true flags make the other two optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.model.BoostExpiryDeliveryState", this, 3).apply {
            addElement("occurredAtEpochMillis", false)
            addElement("ownerFingerprint", true)
            addElement("cardPresented", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(),
        String.serializer().nullable,
        Boolean.serializer()
    )

    override fun deserialize(decoder: Decoder): BoostExpiryDeliveryState {
        val compositeInput = decoder.beginStructure(descriptor)
        // Bitmask of the elements read so far: bit value 1 for index 0, 2 for index 1 and 4 for
        // index 2.
        var seen = 0
        // Placeholder only; the missing-field check after the loop keeps it from being returned
        // unless element 0 was actually decoded.
        var occurredAtEpochMillis = 0L
        var ownerFingerprint: String? = null
        var cardPresented = false
        var shouldDecode = true
        while (shouldDecode) {
            // Elements may arrive in any order, and a repeated key overwrites the earlier value;
            // -1 ends the loop.
            when (val index = compositeInput.decodeElementIndex(descriptor)) {
                -1 -> shouldDecode = false
                0 -> {
                    occurredAtEpochMillis = compositeInput.decodeLongElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    ownerFingerprint = compositeInput.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        String.serializer(),
                        ownerFingerprint
                    )
                    seen = seen or 2
                }
                2 -> {
                    cardPresented = compositeInput.decodeBooleanElement(descriptor, 2)
                    seen = seen or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // occurredAtEpochMillis is the only required element
        if ((seen and 1) != 1) {
            throwMissingFieldException(seen, 1, descriptor)
        }
        return BoostExpiryDeliveryState(
            occurredAtEpochMillis = occurredAtEpochMillis,
            ownerFingerprint = ownerFingerprint,
            cardPresented = cardPresented
        )
    }

    override fun serialize(encoder: Encoder, value: BoostExpiryDeliveryState) {
        val compositeOutput = encoder.beginStructure(descriptor)
        compositeOutput.encodeLongElement(descriptor, 0, value.occurredAtEpochMillis)
        // Example: with defaults off, a null fingerprint is not written at all and decodes back to
        // null, so the round trip keeps the value.
        if (
            compositeOutput.shouldEncodeElementDefault(
                descriptor,
                1
            ) || value.ownerFingerprint != null
        ) {
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                1,
                String.serializer(),
                value.ownerFingerprint
            )
        }
        // False is omitted on the same terms, and a missing cardPresented decodes back to false.
        if (
            compositeOutput.shouldEncodeElementDefault(
                descriptor,
                2
            ) || value.cardPresented
        ) {
            compositeOutput.encodeBooleanElement(descriptor, 2, value.cardPresented)
        }
        compositeOutput.endStructure(descriptor)
    }

    /**
     * Empty because the serialized type takes no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

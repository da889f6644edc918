/*
 * A hand-written kotlinx serializer for GrowthReactivation with two optional elements: a nullable
 * state string, and an offers list whose serializer comes from index 1 of
 * GrowthReactivation.serializers. When encoding, it skips an element that equals its default
 * unless the format asks for defaults. When decoding, it reads element indices until DECODE_DONE
 * and turns absent offers into an empty list.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object GrowthReactivationSerializer : GeneratedSerializer<GrowthReactivation> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.elteto.core.model.GrowthReactivation",
    ) {
        element("state", String.serializer().nullable.descriptor, isOptional = true)
        // Indices 0 and 1 here must match the index branches in serialize, deserialize and
        // childSerializers, and the companion serializers array must hold an entry at index 1.
        element("offers", GrowthReactivation.serializers[1].descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: GrowthReactivation) {
        val output = encoder.beginStructure(descriptor)
        val serializers = GrowthReactivation.serializers
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.state != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.state)
        }
        // The list is compared by value, so offers = [] writes nothing unless the format forces
        // defaults.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.offers != emptyList<GrowthReactivationOffer>()) {
            output.encodeSerializableElement(descriptor, 1, serializers[1], value.offers)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): GrowthReactivation {
        val input = decoder.beginStructure(descriptor)
        val serializers = GrowthReactivation.serializers
        var reading = true
        var state: String? = null
        var offers: List<GrowthReactivationOffer>? = null
        while (reading) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> reading = false
                0 -> state = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), state)
                // The previously decoded value is passed in, so the decoder decides how a repeated
                // offers key combines with the earlier one.
                1 -> offers = input.decodeSerializableElement(descriptor, 1, serializers[1], offers)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return GrowthReactivation(
            state = state,
            offers = offers ?: emptyList(),
        )
    }

    /**
     * Returned in element order, state first and offers second.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = GrowthReactivation.serializers
        return arrayOf(String.serializer().nullable, serializers[1])
    }
}

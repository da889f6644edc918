/*
 * Converts GrowthReactivationDto to and from kotlinx.serialization formats, with a nullable state
 * string, a nullable list of offers and a nullable single offer. deserialize loops over the
 * element indices the decoder reports and stores each in a local, then builds the DTO once the
 * structure ends. serialize writes each field only when it is non-null or the format asks for
 * defaults. Offers, whether single or in the list, are handled by
 * GrowthReactivationOfferDtoSerializer, so changes to the offer shape belong there and not here.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object GrowthReactivationDtoSerializer : GeneratedSerializer<GrowthReactivationDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.GrowthReactivationDto", this, 3).also { it.addElement("state", true); it.addElement("offers", true); it.addElement("offer", true) }
    /**
     * The order here must match the addElement order: state, offers, offer. Offers uses a list
     * serializer over GrowthReactivationOfferDtoSerializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer.nullable, ListSerializer(GrowthReactivationOfferDtoSerializer).nullable, GrowthReactivationOfferDtoSerializer.nullable)
    override fun deserialize(decoder: Decoder): GrowthReactivationDto {
        val composite = decoder.beginStructure(descriptor)
        var localState: String? = null; var localOffers: List<GrowthReactivationOfferDto>? = null; var localOffer: GrowthReactivationOfferDto? = null
        // Bit n is set when element n was read. For example, state and offer present gives 1 or 4
        // = 5.
        var localBitMask = 0; var running = true
        // -1 is the decoder's end-of-structure marker and stops the loop. An index the descriptor
        // does not define throws UnknownFieldException.
        while (running) { when (val index = composite.decodeElementIndex(descriptor)) {
            -1 -> running = false
            0 -> { localState = composite.decodeNullableSerializableElement(descriptor, 0, StringSerializer, localState); localBitMask = localBitMask or 1 }
            // The list and the single offer share one offer serializer, so both keys accept the
            // same offer shape. A change to one must match the other, in childSerializers and in
            // serialize.
            1 -> { localOffers = composite.decodeNullableSerializableElement(descriptor, 1, ListSerializer(GrowthReactivationOfferDtoSerializer), localOffers); localBitMask = localBitMask or 2 }
            2 -> { localOffer = composite.decodeNullableSerializableElement(descriptor, 2, GrowthReactivationOfferDtoSerializer, localOffer); localBitMask = localBitMask or 4 }
            else -> throw UnknownFieldException(index)
        } }; composite.endStructure(descriptor)
        // The values go in descriptor order.
        return GrowthReactivationDto(localState, localOffers, localOffer)
    }
    override fun serialize(encoder: Encoder, value: GrowthReactivationDto) {
        val composite = encoder.beginStructure(descriptor)
        // A null field is skipped unless the encoder is set to encode defaults. In that case an
        // explicit null is written for that key.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.state != null) composite.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.state)
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.offers != null) composite.encodeNullableSerializableElement(descriptor, 1, ListSerializer(GrowthReactivationOfferDtoSerializer), value.offers)
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.offer != null) composite.encodeNullableSerializableElement(descriptor, 2, GrowthReactivationOfferDtoSerializer, value.offer)
        composite.endStructure(descriptor)
    }
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

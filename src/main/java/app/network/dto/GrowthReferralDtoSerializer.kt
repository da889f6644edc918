/*
 * Reads and writes GrowthReferralDto, whose state string and nested challenge object are both
 * optional and nullable. Decoding accepts either key in any order and delegates the challenge to
 * GrowthConnectionChallengeDtoSerializer. It hands the DTO constructor a bitmask of the keys that
 * were present, along with the values, and does no missing-field check. Encoding omits each
 * element while it is null unless the encoder asks for defaults.
 */
@file:OptIn(InternalSerializationApi::class)
// PluginGeneratedSerialDescriptor is published for the serialization plugin only.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object GrowthReferralDtoSerializer : GeneratedSerializer<GrowthReferralDto> {
    override val descriptor: SerialDescriptor

    init {
        val pluginClass = PluginGeneratedSerialDescriptor("com.elteto.core.network.GrowthReferralDto", this, 2)
        // Both elements are optional, so an empty object decodes to a DTO with mask 0 and two
        // nulls.
        pluginClass.addElement("state", true)
        pluginClass.addElement("challenge", true)
        descriptor = pluginClass
    }

    /**
     * The nullable wrappers match the optional elements at indices 0 and 1.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer().nullable,
            GrowthConnectionChallengeDtoSerializer.nullable
        )
    }

    override fun deserialize(decoder: Decoder): GrowthReferralDto {
        val d = decoder.beginStructure(descriptor)
        var bitMask = 0
        var state: String? = null
        var challenge: GrowthConnectionChallengeDto? = null
        var finished = false
        while (!finished) {
            when (val index = d.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> finished = true
                0 -> {
                    state = d.decodeNullableSerializableElement(descriptor, 0, String.serializer(), state)
                    bitMask = bitMask or 1
                }
                1 -> {
                    // An explicit null for challenge decodes to null but still sets bit 2, so the
                    // mask tells an absent key apart from a null one.
                    challenge = d.decodeNullableSerializableElement(descriptor, 1, GrowthConnectionChallengeDtoSerializer, challenge)
                    bitMask = bitMask or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        d.endStructure(descriptor)
        // Input with only state gives mask 1; input with both keys gives mask 3.
        return GrowthReferralDto(bitMask, state, challenge)
    }

    override fun serialize(encoder: Encoder, value: GrowthReferralDto) {
        val d = encoder.beginStructure(descriptor)
        // A null state is skipped unless shouldEncodeElementDefault is true for index 0. By
        // default, a DTO with both values null therefore encodes as an empty structure.
        if (d.shouldEncodeElementDefault(descriptor, 0) || value.state != null) {
            d.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.state)
        }
        if (d.shouldEncodeElementDefault(descriptor, 1) || value.challenge != null) {
            d.encodeNullableSerializableElement(descriptor, 1, GrowthConnectionChallengeDtoSerializer, value.challenge)
        }
        d.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

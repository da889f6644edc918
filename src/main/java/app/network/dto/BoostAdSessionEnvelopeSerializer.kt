/*
 * Converts BoostAdSessionEnvelopeDto to and from a five-key structure: one nested session, read
 * and written by BoostAdSessionDtoSerializer, and four nullable strings. The descriptor fixes each
 * key's index. childSerializers, the deserialize branches, the presence bits and serialize all
 * rely on those same indexes, so they must change together. Decoding loops over whatever keys the
 * input holds and records each one in a bit mask. It then hands the mask and the values to the DTO
 * constructor. Encoding leaves out a null field unless the format asks for defaults.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object BoostAdSessionEnvelopeSerializer : GeneratedSerializer<BoostAdSessionEnvelopeDto> {
    /**
     * Each key's position here is its index. The true flag marks every key optional, so input may
     * leave out any of them.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostAdSessionEnvelopeDto", this, 5).apply {
        addElement("session", true)
        addElement("ssv_custom_data", true)
        addElement("user_id", true)
        addElement("ad_unit_id", true)
        addElement("reward_kind", true)
    }

    /**
     * The order matches the descriptor: index 0 is the nullable session, and indexes 1 to 4 are
     * the nullable strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val ks = String.serializer().nullable
        return arrayOf(BoostAdSessionDtoSerializer.nullable, ks, ks, ks, ks)
    }

    override fun deserialize(decoder: Decoder): BoostAdSessionEnvelopeDto {
        var bs: BoostAdSessionDto? = null
        var s0: String? = null
        var s1: String? = null
        var s2: String? = null
        var s3: String? = null
        // Bit mask of the elements present in the input
        var seen = 0
        var done = false
        val desc: SerialDescriptor = descriptor
        val composite: CompositeDecoder = decoder.beginStructure(desc)
        while (!done) {
            // Each present key sets bit 1 shl index. For input holding only session and
            // reward_kind, seen ends as 1 or 16 = 17. Any index past 4 aborts decoding with
            // UnknownFieldException.
            when (val index: Int = composite.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> done = true
                0 -> {
                    seen = seen or 1
                    bs = composite.decodeNullableSerializableElement(
                        desc,
                        0,
                        BoostAdSessionDtoSerializer,
                        bs,
                    )
                }
                1 -> {
                    seen = seen or 2
                    s0 = composite.decodeNullableSerializableElement(
                        desc,
                        1,
                        String.serializer(),
                        s0,
                    )
                }
                2 -> {
                    seen = seen or 4
                    s1 = composite.decodeNullableSerializableElement(
                        desc,
                        2,
                        String.serializer(),
                        s1,
                    )
                }
                3 -> {
                    seen = seen or 8
                    s2 = composite.decodeNullableSerializableElement(
                        desc,
                        3,
                        String.serializer(),
                        s2,
                    )
                }
                4 -> {
                    seen = seen or 16
                    s3 = composite.decodeNullableSerializableElement(
                        desc,
                        4,
                        String.serializer(),
                        s3,
                    )
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure runs only after DECODE_DONE, so the decoder closes the object before the
        // DTO is built. The mask goes first in the constructor call, followed by the values in
        // descriptor order.
        composite.endStructure(desc)
        return BoostAdSessionEnvelopeDto(seen, bs, s0, s1, s2, s3)
    }

    override fun serialize(encoder: Encoder, value: BoostAdSessionEnvelopeDto) {
        val desc: SerialDescriptor = descriptor
        val composite: CompositeEncoder = encoder.beginStructure(desc)
        // shouldEncodeElementDefault is true when the format encodes defaults, and then a null
        // session is written as an explicit null. Otherwise it is skipped. The same test guards
        // every field below.
        if (composite.shouldEncodeElementDefault(desc, 0) || value.session != null) {
            composite.encodeNullableSerializableElement(desc, 0, BoostAdSessionDtoSerializer, value.session)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || value.ssvCustomData != null) {
            composite.encodeNullableSerializableElement(desc, 1, String.serializer(), value.ssvCustomData)
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || value.userIdentifier != null) {
            composite.encodeNullableSerializableElement(desc, 2, String.serializer(), value.userIdentifier)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || value.adUnitId != null) {
            composite.encodeNullableSerializableElement(desc, 3, String.serializer(), value.adUnitId)
        }
        if (composite.shouldEncodeElementDefault(desc, 4) || value.rewardKind != null) {
            composite.encodeNullableSerializableElement(desc, 4, String.serializer(), value.rewardKind)
        }
        composite.endStructure(desc)
    }

    /**
     * The DTO has no type parameters, so no serializers are needed here.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

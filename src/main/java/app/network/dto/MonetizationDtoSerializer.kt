/*
 * Converts MonetizationDto to and from an eight-key structure: four nullable strings followed by
 * four nested sections, each handled by its own serializer. Every key is optional. Each local
 * starts at null, so a missing key leaves its field null, and an unexpected index aborts with
 * UnknownFieldException. Encoding writes the fields in index order and skips nulls unless the
 * format asks for defaults. A key's index ties together the descriptor, childSerializers, the
 * decode branches and the encode calls, so reordering one of them breaks the rest.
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
object MonetizationDtoSerializer : GeneratedSerializer<MonetizationDto> {
    /**
     * Indexes 0 to 3 are the string keys and indexes 4 to 7 are the nested sections. All eight are
     * flagged optional.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.MonetizationDto", this, 8).apply {
        addElement("policy_version", true)
        addElement("product", true)
        addElement("region_tier", true)
        addElement("storefront", true)
        addElement("paywall", true)
        addElement("triggers", true)
        addElement("lifecycle", true)
        addElement("ads", true)
    }

    /**
     * These are listed in descriptor order. The nested serializers are wrapped as nullable because
     * each section may be absent or null.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val ks = String.serializer().nullable
        return arrayOf(
            ks, ks, ks, ks,
            MonetizationPaywallDtoSerializer.nullable,
            MonetizationTriggersDtoSerializer.nullable,
            MonetizationLifecycleSerializer.nullable,
            MonetizationAdsDtoSerializer.nullable,
        )
    }

    /**
     * Decodes whatever keys appear, in any order. Absent keys stay null, because every local
     * starts at null.
     */
    override fun deserialize(decoder: Decoder): MonetizationDto {
        var s0: String? = null
        var s1: String? = null
        var s2: String? = null
        var s3: String? = null
        var mp: MonetizationPaywallDto? = null
        var mt: MonetizationTriggersDto? = null
        var ml: MonetizationLifecycleDto? = null
        var ma: MonetizationAdsDto? = null
        // Bit mask of the elements present in the input
        var seen = 0
        var done = false
        val desc: SerialDescriptor = descriptor
        val composite: CompositeDecoder = decoder.beginStructure(desc)
        while (!done) {
            // Each branch sets bit 1 shl index. Input holding only policy_version and ads leaves
            // seen at 1 or 128 = 129.
            when (val index: Int = composite.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> done = true
                0 -> {
                    seen = seen or 1
                    s0 = composite.decodeNullableSerializableElement(
                        desc,
                        0,
                        String.serializer(),
                        s0,
                    )
                }
                1 -> {
                    seen = seen or 2
                    s1 = composite.decodeNullableSerializableElement(
                        desc,
                        1,
                        String.serializer(),
                        s1,
                    )
                }
                2 -> {
                    seen = seen or 4
                    s2 = composite.decodeNullableSerializableElement(
                        desc,
                        2,
                        String.serializer(),
                        s2,
                    )
                }
                3 -> {
                    seen = seen or 8
                    s3 = composite.decodeNullableSerializableElement(
                        desc,
                        3,
                        String.serializer(),
                        s3,
                    )
                }
                4 -> {
                    seen = seen or 16
                    // Each nested section is decoded by its own serializer into the matching
                    // local. If its key never appears, that local stays null.
                    mp = composite.decodeNullableSerializableElement(
                        desc,
                        4,
                        MonetizationPaywallDtoSerializer,
                        mp,
                    )
                }
                5 -> {
                    seen = seen or 32
                    mt = composite.decodeNullableSerializableElement(
                        desc,
                        5,
                        MonetizationTriggersDtoSerializer,
                        mt,
                    )
                }
                6 -> {
                    seen = seen or 64
                    ml = composite.decodeNullableSerializableElement(
                        desc,
                        6,
                        MonetizationLifecycleSerializer,
                        ml,
                    )
                }
                7 -> {
                    seen = seen or 128
                    ma = composite.decodeNullableSerializableElement(
                        desc,
                        7,
                        MonetizationAdsDtoSerializer,
                        ma,
                    )
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure runs only after DECODE_DONE, which closes the object before the DTO is
        // built from the collected locals.
        composite.endStructure(desc)
        // The eight values are passed in descriptor order.
        return MonetizationDto(s0, s1, s2, s3, mp, mt, ml, ma)
    }

    /**
     * Writes the fields inside one structure in index order, 0 through 7.
     */
    override fun serialize(encoder: Encoder, value: MonetizationDto) {
        val desc: SerialDescriptor = descriptor
        val composite: CompositeEncoder = encoder.beginStructure(desc)
        // A field is written when it is non-null, or when shouldEncodeElementDefault asks for
        // defaults; in that case a null is written explicitly. Example: with Json's encodeDefaults
        // off and only ads set, the output holds just the ads key.
        if (composite.shouldEncodeElementDefault(desc, 0) || value.policyVersion != null) {
            composite.encodeNullableSerializableElement(desc, 0, String.serializer(), value.policyVersion)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || value.product != null) {
            composite.encodeNullableSerializableElement(desc, 1, String.serializer(), value.product)
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || value.regionTier != null) {
            composite.encodeNullableSerializableElement(desc, 2, String.serializer(), value.regionTier)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || value.storefront != null) {
            composite.encodeNullableSerializableElement(desc, 3, String.serializer(), value.storefront)
        }
        if (composite.shouldEncodeElementDefault(desc, 4) || value.paywall != null) {
            composite.encodeNullableSerializableElement(desc, 4, MonetizationPaywallDtoSerializer, value.paywall)
        }
        if (composite.shouldEncodeElementDefault(desc, 5) || value.triggers != null) {
            composite.encodeNullableSerializableElement(desc, 5, MonetizationTriggersDtoSerializer, value.triggers)
        }
        if (composite.shouldEncodeElementDefault(desc, 6) || value.lifecycle != null) {
            composite.encodeNullableSerializableElement(desc, 6, MonetizationLifecycleSerializer, value.lifecycle)
        }
        if (composite.shouldEncodeElementDefault(desc, 7) || value.ads != null) {
            composite.encodeNullableSerializableElement(desc, 7, MonetizationAdsDtoSerializer, value.ads)
        }
        composite.endStructure(desc)
    }

    /**
     * MonetizationDto is not generic, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

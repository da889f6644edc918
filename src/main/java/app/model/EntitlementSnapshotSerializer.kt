/*
 * kotlinx serializer for EntitlementSnapshot that maps three elements by index: a required
 * boolean, an optional nullable string, and an optional nullable value handled by the serializer
 * at index 2 of the companion's fieldSerializers. The descriptor built in init fixes indices 0 to
 * 2. childSerializers, deserialize and serialize must use those same indices in the same order.
 * Decoding records each element it finds in a bitmask and rejects input that lacks element 0.
 * Encoding leaves out a null optional element unless the encoder asks for defaults.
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
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object EntitlementSnapshotSerializer : GeneratedSerializer<EntitlementSnapshot> {
    /**
     * Built once in init; the element order there defines the indices that every method below
     * switches on, so reordering elements breaks both decoding and encoding.
     */
    override val descriptor: SerialDescriptor
    /**
     * Empty because the serialized type takes no type parameters; typeParametersSerializers
     * returns it as is.
     */
    private val typeParametersSerializers: Array<KSerializer<*>> = emptyArray()

    init {
        descriptor = buildClassSerialDescriptor("com.elteto.core.model.EntitlementSnapshot") {
            element("hasActivePromo", Boolean.serializer().descriptor, isOptional = false)
            element("promoExpiresAt", String.serializer().nullable.descriptor, isOptional = true)
            // The descriptor comes from the companion's fieldSerializers at index 2, cast
            // unchecked and made nullable; it must match the serializer that deserialize and
            // serialize use for that index.
            element(
                "premiumAccessSource",
                (EntitlementSnapshot.fieldSerializers[2] as KSerializer<PremiumAccessSource>).nullable.descriptor,
                isOptional = true
            )
        }
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val companion = EntitlementSnapshot
        val serializers = companion.fieldSerializers
        return arrayOf(
            Boolean.serializer(),
            String.serializer().nullable,
            (serializers[2] as KSerializer<PremiumAccessSource>).nullable
        )
    }

    override fun deserialize(decoder: Decoder): EntitlementSnapshot {
        val pluginGeneratedSerialDescriptor = descriptor
        val beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor)
        val companion = EntitlementSnapshot
        val serializers = companion.fieldSerializers
        var premiumAccessSource: PremiumAccessSource? = null
        var decoding = true
        // Bitmask of decoded elements: 1 for index 0, 2 for index 1 and 4 for index 2.
        var seen = 0
        var hasActivePromo = false
        var promoExpiresAt: String? = null
        while (decoding) {
            val decodeElementIndex = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor)
            // -1 is the decoder's end-of-structure signal, which ends the loop; the other indices
            // may arrive in any order.
            if (decodeElementIndex == -1) {
                decoding = false
            } else if (decodeElementIndex == 0) {
                hasActivePromo = beginStructure.decodeBooleanElement(pluginGeneratedSerialDescriptor, 0)
                seen = seen or 1
            } else if (decodeElementIndex == 1) {
                // A null token decodes to null here, the same as leaving the key out.
                promoExpiresAt = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 1, String.serializer(), promoExpiresAt)
                seen = seen or 2
            } else if (decodeElementIndex == 2) {
                premiumAccessSource = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 2, serializers[2] as KSerializer<PremiumAccessSource>, premiumAccessSource)
                seen = seen or 4
            } else {
                // Any other index fails with UnknownFieldException instead of being skipped.
                throw UnknownFieldException(decodeElementIndex)
            }
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor)
        // hasActivePromo is required; the optional fields default to null
        if (1 != (seen and 1)) {
            // Example: input with only promoExpiresAt gives seen 2, and 2 and 1 is 0, so this
            // throws and reports hasActivePromo as missing.
            throwMissingFieldException(seen, 1, pluginGeneratedSerialDescriptor)
        }
        return EntitlementSnapshot(hasActivePromo, promoExpiresAt, premiumAccessSource)
    }

    override fun serialize(encoder: Encoder, value: EntitlementSnapshot) {
        val pluginGeneratedSerialDescriptor = descriptor
        val beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor)
        // hasActivePromo has no default, so it is always written first, at index 0.
        beginStructure.encodeBooleanElement(pluginGeneratedSerialDescriptor, 0, value.hasActivePromo)
        // An optional element is written only when the encoder asks for defaults or the value is
        // non-null, so a null promoExpiresAt is normally omitted rather than written as null.
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 1) || value.promoExpiresAt != null) {
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 1, String.serializer(), value.promoExpiresAt)
        }
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 2) || value.premiumAccessSource != null) {
            // Uses the same cast companion serializer as the descriptor and deserialize use for
            // index 2.
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 2, EntitlementSnapshot.fieldSerializers[2] as KSerializer<PremiumAccessSource>, value.premiumAccessSource)
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return typeParametersSerializers
    }
}

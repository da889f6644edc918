/*
 * kotlinx serializer for WelcomeGift: a required string and Int at indices 0 and 1, then two
 * optional nullable strings at 2 and 3. Decoding collects elements by index into locals and marks
 * each in a bitmask. It checks only the low two bits, so the optional strings may be absent and
 * then stay null. Encoding always writes the two required elements and adds each optional one only
 * when it is non-null or the encoder asks for defaults. The element order in the descriptor
 * defines the indices that the other methods rely on.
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

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object WelcomeGiftSerializer : GeneratedSerializer<WelcomeGift> {
    override val descriptor: SerialDescriptor
    /**
     * Empty because the serialized type is not generic.
     */
    private val typeParametersSerializers: Array<KSerializer<*>> = emptyArray()

    init {
        descriptor = buildClassSerialDescriptor("com.elteto.core.model.WelcomeGift") {
            element("campaignId", String.serializer().descriptor, isOptional = false)
            element("days", Int.serializer().descriptor, isOptional = false)
            // Marked optional, which pairs with the null default applied in deserialize and the
            // omission rule in serialize.
            element("grantedAt", String.serializer().nullable.descriptor, isOptional = true)
            element("expiresAt", String.serializer().nullable.descriptor, isOptional = true)
        }
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            Int.serializer(),
            String.serializer().nullable,
            String.serializer().nullable
        )
    }

    override fun deserialize(decoder: Decoder): WelcomeGift {
        val pluginGeneratedSerialDescriptor = descriptor
        val beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor)
        var expiresAt: String? = null
        var decoding = true
        // Placeholder until index 1 is decoded; the mask check rejects input that never sets days.
        var days = 0
        var campaignId: String? = null
        var grantedAt: String? = null
        // Bits 1 and 2 stand for the required elements; bits 4 and 8 are recorded but never
        // checked.
        var seen = 0
        while (decoding) {
            val decodeElementIndex = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor)
            if (decodeElementIndex == -1) {
                decoding = false
            } else if (decodeElementIndex == 0) {
                campaignId = beginStructure.decodeStringElement(pluginGeneratedSerialDescriptor, 0)
                seen = seen or 1
            } else if (decodeElementIndex == 1) {
                days = beginStructure.decodeIntElement(pluginGeneratedSerialDescriptor, 1)
                seen = seen or 2
            } else if (decodeElementIndex == 2) {
                // A null token decodes to null here, the same as leaving the key out.
                grantedAt = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 2, String.serializer(), grantedAt)
                seen = seen or 4
            } else if (decodeElementIndex == 3) {
                expiresAt = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 3, String.serializer(), expiresAt)
                seen = seen or 8
            } else {
                // Any index beyond 3 aborts decoding.
                throw UnknownFieldException(decodeElementIndex)
            }
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor)
        // campaignId and days are required; the dates default to null
        if (3 != (seen and 3)) {
            // Example: input with campaignId and grantedAt gives seen 5; 5 and 3 is 1, not 3, so
            // this throws and reports days as missing.
            throwMissingFieldException(seen, 3, pluginGeneratedSerialDescriptor)
        }
        // campaignId!! holds because bit 1 was checked; days needs no assertion because it is a
        // primitive with a placeholder.
        return WelcomeGift(campaignId!!, days, grantedAt, expiresAt)
    }

    override fun serialize(encoder: Encoder, value: WelcomeGift) {
        val pluginGeneratedSerialDescriptor = descriptor
        val beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor)
        beginStructure.encodeStringElement(pluginGeneratedSerialDescriptor, 0, value.campaignId)
        beginStructure.encodeIntElement(pluginGeneratedSerialDescriptor, 1, value.days)
        // Null dates are omitted unless defaults are requested, so a gift with no dates is written
        // as campaignId and days only.
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 2) || value.grantedAt != null) {
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 2, String.serializer(), value.grantedAt)
        }
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 3) || value.expiresAt != null) {
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 3, String.serializer(), value.expiresAt)
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return typeParametersSerializers
    }
}

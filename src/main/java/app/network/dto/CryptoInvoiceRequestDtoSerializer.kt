/*
 * Converts CryptoInvoiceRequestDto to and from a structured format under the keys plan_id and
 * crypto_variant, both required. serialize writes the two strings in index order. deserialize
 * accepts them in any order, records each one in a bit mask, and throws on an unknown index or
 * when either element is missing.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
@Serializer(forClass = CryptoInvoiceRequestDto::class)
internal object CryptoInvoiceRequestDtoSerializer : GeneratedSerializer<CryptoInvoiceRequestDto> {

    /**
     * The indexes 0 and 1 here must line up with the when branches, the encode calls and the order
     * of childSerializers. The false flag makes both elements mandatory.
     */
    public override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.CryptoInvoiceRequestDto", this, 2).apply {
            addElement("plan_id", false)
            addElement("crypto_variant", false)
        }

    /**
     * Both elements use the String serializer, listed in index order.
     */
    public override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer(),
        )

    public override fun deserialize(decoder: Decoder): CryptoInvoiceRequestDto = decoder.decodeStructure(descriptor) {
        // Bit 0x1 marks plan_id and bit 0x2 marks crypto_variant. A complete read yields 0x3.
        var bitMask0 = 0
        var planId: String? = null
        var cryptoVariant: String? = null
        while (true) {
            // The loop runs until the decoder returns DECODE_DONE. An index outside 0 and 1 ends
            // decoding with UnknownFieldException.
            when (val index = decodeElementIndex(descriptor)) {
                0 -> {
                    planId = decodeStringElement(descriptor, index)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    cryptoVariant = decodeStringElement(descriptor, index)
                    bitMask0 = bitMask0 or 0x2
                }
                CompositeDecoder.DECODE_DONE -> {
                    break
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // Both elements are required
        if (bitMask0 != 0x3) {
            // For example, input holding only crypto_variant leaves the mask at 0x2, so this
            // throws and reports plan_id as missing.
            throwMissingFieldException(bitMask0, 0x3, descriptor)
        }
        // The mask check guarantees that both variables are set, so these !! assertions always
        // succeed.
        CryptoInvoiceRequestDto(
            planId = planId!!,
            cryptoVariant = cryptoVariant!!,
        )
    }

    /**
     * Both elements are always written, in index order.
     */
    public override fun serialize(encoder: Encoder, `value`: CryptoInvoiceRequestDto): Unit = encoder.encodeStructure(descriptor) {
        encodeStringElement(descriptor, 0, value.planId)
        encodeStringElement(descriptor, 1, value.cryptoVariant)
    }
}

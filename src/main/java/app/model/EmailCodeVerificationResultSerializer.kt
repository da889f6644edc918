/*
 * Explicit kotlinx serializer for a two-boolean verification result, whose descriptor element
 * order fixes the index each field is read and written at. Both elements are optional with a false
 * default, so decoding starts from false and overwrites only fields present in the input, and
 * encoding leaves a false field out unless the format asks to encode defaults.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.UnknownFieldException

object EmailCodeVerificationResultSerializer : GeneratedSerializer<EmailCodeVerificationResult> {
    /**
     * Index 0 is isNewUser and index 1 is guestMergeSkipped; the true flag marks each as optional,
     * and deserialize and serialize rely on this order.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.model.EmailCodeVerificationResult", this, 2).apply {
            this.addElement("isNewUser", true)
            this.addElement("guestMergeSkipped", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            Boolean.serializer(),
            Boolean.serializer(),
        )
    }

    override fun deserialize(decoder: Decoder): EmailCodeVerificationResult {
        var isNewUser = false
        var guestMergeSkipped = false
        decoder.beginStructure(descriptor).also { compositeDecoder ->
            while (true) {
                // Elements may arrive in any order, a later value for the same index overwrites an
                // earlier one, and any index other than 0 or 1 throws UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> { isNewUser = compositeDecoder.decodeBooleanElement(descriptor, 0) }
                    1 -> { guestMergeSkipped = compositeDecoder.decodeBooleanElement(descriptor, 1) }
                    else -> throw UnknownFieldException(index)
                }
            }
            compositeDecoder.endStructure(descriptor)
        }
        return EmailCodeVerificationResult(
            isNewUser = isNewUser,
            guestMergeSkipped = guestMergeSkipped,
        )
    }

    override fun serialize(encoder: Encoder, value: EmailCodeVerificationResult) {
        encoder.beginStructure(descriptor).also { output ->
            if (output.shouldEncodeElementDefault(descriptor, 0) || value.isNewUser != false) {
                output.encodeBooleanElement(descriptor, 0, value.isNewUser)
            }
            if (output.shouldEncodeElementDefault(descriptor, 1) || value.guestMergeSkipped != false) {
                output.encodeBooleanElement(descriptor, 1, value.guestMergeSkipped)
            }
            output.endStructure(descriptor)
        }
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}

/*
 * Reads and writes an envelope of seven required elements, one Int and six Strings, keyed as the
 * descriptor lists them. Writing emits every element in index order with no null or default test.
 * Reading gathers elements in any order and marks each in a bitmask. It refuses to build the
 * record unless all seven bits are set, so a partial envelope raises a missing-field error instead
 * of producing an object with gaps.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

public object GrowthAcceptanceEnvelopeDtoSerializer : GeneratedSerializer<GrowthAcceptanceEnvelopeDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.GrowthAcceptanceEnvelopeDto", this, 7).apply {
            // Every element is added with false, marking it required. The position of each call is
            // the index that serialize, deserialize and childSerializers use, so reordering here
            // means reordering all of them.
            addElement("schema_version", false)
            addElement("alg", false)
            addElement("wrapped_key_base64", false)
            addElement("gcm_nonce_base64", false)
            addElement("ciphertext_base64", false)
            addElement("aad", false)
            addElement("ciphertext_sha256", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        IntSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
    )

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * Writes all seven elements unconditionally, so the output carries every key even when a
     * string is empty.
     */
    override fun serialize(encoder: Encoder, `value`: GrowthAcceptanceEnvelopeDto) {
        val output = encoder.beginStructure(descriptor)
        output.encodeIntElement(descriptor, 0, value.schemaVersion)
        output.encodeStringElement(descriptor, 1, value.alg)
        output.encodeStringElement(descriptor, 2, value.wrappedKeyBase64)
        output.encodeStringElement(descriptor, 3, value.gcmNonceBase64)
        output.encodeStringElement(descriptor, 4, value.ciphertextBase64)
        output.encodeStringElement(descriptor, 5, value.aad)
        output.encodeStringElement(descriptor, 6, value.ciphertextSha256)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): GrowthAcceptanceEnvelopeDto {
        // schemaVersion is a non-null Int and starts at 0. That 0 cannot reach the constructor,
        // because an envelope without schema_version leaves bit 0x1 clear and fails the check
        // after the loop.
        var schemaVersion = 0
        var alg: String? = null
        var wrappedKeyBase64: String? = null
        var gcmNonceBase64: String? = null
        var ciphertextBase64: String? = null
        var aad: String? = null
        var ciphertextSha256: String? = null
        var bitMask0 = 0
        val input = decoder.beginStructure(descriptor)
        var loop = true
        while (loop) {
            // -1 ends the loop; any other index outside 0 to 6 throws UnknownFieldException.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                0 -> {
                    schemaVersion = input.decodeIntElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    alg = input.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    wrappedKeyBase64 = input.decodeStringElement(descriptor, 2)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    gcmNonceBase64 = input.decodeStringElement(descriptor, 3)
                    bitMask0 = bitMask0 or 0x8
                }
                4 -> {
                    ciphertextBase64 = input.decodeStringElement(descriptor, 4)
                    bitMask0 = bitMask0 or 0x10
                }
                5 -> {
                    aad = input.decodeStringElement(descriptor, 5)
                    bitMask0 = bitMask0 or 0x20
                }
                6 -> {
                    ciphertextSha256 = input.decodeStringElement(descriptor, 6)
                    bitMask0 = bitMask0 or 0x40
                }
                -1 -> loop = false
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // Any element that was never read makes the mask fall short of 0x7F and is reported as
        // missing before construction.
        if (bitMask0 != 0x7F) throwMissingFieldException(bitMask0, 0x7F, descriptor)
        // Once the check passes, each String local has been assigned by decodeStringElement, so
        // the !! assertions cannot throw. For example, input lacking aad ends with mask 0x5F and
        // is stopped before this point.
        return GrowthAcceptanceEnvelopeDto(
            schemaVersion = schemaVersion,
            alg = alg!!,
            wrappedKeyBase64 = wrappedKeyBase64!!,
            gcmNonceBase64 = gcmNonceBase64!!,
            ciphertextBase64 = ciphertextBase64!!,
            aad = aad!!,
            ciphertextSha256 = ciphertextSha256!!,
        )
    }
}

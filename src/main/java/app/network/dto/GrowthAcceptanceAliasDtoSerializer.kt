/*
 * Reads and writes GrowthAcceptanceAliasDto as a five-field structure. binding_id, alias and
 * account_kind must be present, or decoding throws MissingFieldException naming the missing key.
 * email is nullable and optional, and requires_otp is optional with a default of true. On output
 * the three required strings are always written. The two optional ones are left out when they
 * equal their defaults, unless the encoder asks for defaults.
 */
package app.network.dto

import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.KSerializer

internal object GrowthAcceptanceAliasDtoSerializer : GeneratedSerializer<GrowthAcceptanceAliasDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.GrowthAcceptanceAliasDto", this, 5).apply {
        // These isOptional flags must agree with the null checks in deserialize: the first three
        // elements are required and the last two have defaults.
        addElement("binding_id", isOptional = false)
        addElement("alias", isOptional = false)
        addElement("account_kind", isOptional = false)
        addElement("email", isOptional = true)
        addElement("requires_otp", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer().nullable,
        Boolean.serializer(),
    )

    override fun deserialize(decoder: Decoder): GrowthAcceptanceAliasDto {
        val input = decoder.beginStructure(descriptor)
        var bindingId: String? = null
        var alias: String? = null
        var accountKind: String? = null
        var email: String? = null
        // Starts at true so that a payload without requires_otp decodes as true, matching the
        // value that serialize leaves out.
        var requiresOtp = true
        var done = false
        while(!done) {
            // Any index outside 0–4 raises UnknownFieldException, and a repeated key overwrites
            // the earlier value.
            when(val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> done = true
                0 -> bindingId = input.decodeStringElement(descriptor, 0)
                1 -> alias = input.decodeStringElement(descriptor, 1)
                2 -> accountKind = input.decodeStringElement(descriptor, 2)
                3 -> email = input.decodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, email)
                4 -> requiresOtp = input.decodeBooleanElement(descriptor, 4)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // The checks run in argument order, so when several required keys are missing the
        // exception names binding_id first.
        return GrowthAcceptanceAliasDto(bindingId ?: throw MissingFieldException("binding_id", descriptor.serialName), alias ?: throw MissingFieldException("alias", descriptor.serialName), accountKind ?: throw MissingFieldException("account_kind", descriptor.serialName), email, requiresOtp)
    }

    override fun serialize(encoder: Encoder, value: GrowthAcceptanceAliasDto) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.bindingId)
        output.encodeStringElement(descriptor, 1, value.alias)
        output.encodeStringElement(descriptor, 2, value.accountKind)
        val tmp3 = value.email
        if(output.shouldEncodeElementDefault(descriptor, 3) || tmp3 != null) {
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, tmp3)
        }
        val tmp4 = value.requiresOtp
        // Written only when false or when defaults are requested, so true round-trips through
        // absence and still decodes as true.
        if(output.shouldEncodeElementDefault(descriptor, 4) || !tmp4) {
            output.encodeBooleanElement(descriptor, 4, tmp4)
        }
        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

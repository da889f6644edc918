/*
 * Serializes ServerDisplayReliability for kotlinx.serialization by reading and writing five
 * optional fields by index. The descriptor fixes the element order: level, noticeRequired,
 * noticeCode, title, message. childSerializers, deserialize and serialize all depend on that same
 * order, so adding or reordering a field means changing all four together. Decoding starts each
 * field at its default and overwrites only the fields present in the input. Encoding leaves out
 * fields that still hold their default unless the format asks for defaults.
 */
package app.model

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

@OptIn(InternalSerializationApi::class)
object ServerDisplayReliabilitySerializer : GeneratedSerializer<ServerDisplayReliability> {
    /**
     * Indices 0 to 4 here are the ones the when branches and encode calls below use. Every element
     * is optional, so input that lacks any of them still decodes.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.elteto.core.model.ServerDisplayReliability") {
            element("level", String.serializer().nullable.descriptor, isOptional = true)
            element("noticeRequired", Boolean.serializer().descriptor, isOptional = true)
            element("noticeCode", String.serializer().nullable.descriptor, isOptional = true)
            element("title", String.serializer().nullable.descriptor, isOptional = true)
            element("message", String.serializer().nullable.descriptor, isOptional = true)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * Listed in descriptor order; only noticeRequired is non-nullable, matching its Boolean
     * element.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        val booleanSerializer = Boolean.serializer()
        return arrayOf(
            stringSerializer.nullable,
            booleanSerializer,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
        )
    }

    override fun deserialize(decoder: Decoder): ServerDisplayReliability {
        val descriptor = this.descriptor
        // Every element read below goes through this composite decoder until endStructure.
        val compositeDecoder = decoder.beginStructure(descriptor)
        // These initial values are what an absent field yields: null strings and false for
        // noticeRequired.
        var level: String? = null
        var noticeRequired = false
        var noticeCode: String? = null
        var title: String? = null
        var message: String? = null
        var continueDecoding = true
        while (continueDecoding) {
            // The value -1 is DECODE_DONE and ends the loop; any index outside 0 to 4 throws
            // UnknownFieldException.
            val idx = compositeDecoder.decodeElementIndex(descriptor)
            when (idx) {
                -1 -> continueDecoding = false
                0 -> {
                    level = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), level)
                }
                1 -> {
                    noticeRequired = compositeDecoder.decodeBooleanElement(descriptor, 1)
                }
                2 -> {
                    noticeCode = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), noticeCode)
                }
                3 -> {
                    title = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, String.serializer(), title)
                }
                4 -> {
                    message = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, String.serializer(), message)
                }
                else -> throw UnknownFieldException(idx)
            }
        }
        // Closes the object only after the loop has consumed every element.
        compositeDecoder.endStructure(descriptor)
        return ServerDisplayReliability(
            level = level,
            noticeRequired = noticeRequired,
            noticeCode = noticeCode,
            title = title,
            message = message,
        )
    }

    override fun serialize(encoder: Encoder, value: ServerDisplayReliability) {
        val descriptor = this.descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // Each field is written only when it differs from its default or
        // shouldEncodeElementDefault says the format wants defaults. For example, with level null
        // and noticeRequired false, a format that drops defaults writes neither field.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.level != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.level)
        }
        // For the Boolean the default is false, so a true value is always written.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.noticeRequired) {
            compositeEncoder.encodeBooleanElement(descriptor, 1, value.noticeRequired)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.noticeCode != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.noticeCode)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.title != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.title)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.message != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.message)
        }
        compositeEncoder.endStructure(descriptor)
    }
}

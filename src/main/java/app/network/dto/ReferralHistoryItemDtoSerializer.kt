/*
 * Converts ReferralHistoryItemDto to and from a structured format by hand, with three optional,
 * nullable string elements. The descriptor's indices 0 to 2 tie email_masked, status and
 * completed_at to emailMasked, status and completedAt in childSerializers, deserialize and
 * serialize alike. Decoding leaves absent elements null, and encoding skips null ones unless the
 * format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ReferralHistoryItemDtoSerializer : GeneratedSerializer<ReferralHistoryItemDto> {
    /**
     * Each element is flagged optional, so input lacking any of the three keys still decodes.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.ReferralHistoryItemDto", this, 3).apply {
        addElement("email_masked", true)
        addElement("status", true)
        addElement("completed_at", true)
    }

    /**
     * Indices match the descriptor, and one shared nullable String serializer covers all three.
     */
    override fun childSerializers(): Array<KSerializer<*>> = String.serializer().let {
        arrayOf(it.nullable, it.nullable, it.nullable)
    }

    override fun deserialize(decoder: Decoder): ReferralHistoryItemDto {
        val composite = decoder.beginStructure(descriptor)

        var keepReading = true
        var emailMasked: String? = null
        var status: String? = null
        var completedAt: String? = null

        // Reads elements in whatever order the input has them until decodeElementIndex returns -1.
        // For {"status":"done"} only index 1 is seen, and the other two stay null.
        while (keepReading) {
            when (
                val fieldIndex = composite.decodeElementIndex(descriptor)
            ) {
                -1 -> keepReading = false
                0 -> {
                    emailMasked = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), emailMasked)
                }

                1 -> {
                    status = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), status)
                }

                2 -> {
                    completedAt = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), completedAt)
                }

                else -> throw UnknownFieldException(fieldIndex)
            }
        }

        // Must follow the loop; it closes the structure opened by beginStructure.
        composite.endStructure(descriptor)
        // The arguments are positional, and all three are String?, so reordering the constructor's
        // parameters would silently swap these values.
        return ReferralHistoryItemDto(emailMasked, status, completedAt)
    }

    /**
     * Writes in index order; by default an item with only status set encodes as a single status
     * element.
     */
    override fun serialize(encoder: Encoder, value: ReferralHistoryItemDto) {
        val composite = encoder.beginStructure(descriptor)

        // Null fields are only written when the format asks for defaults
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.emailMasked != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.emailMasked)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.status != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.status)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.completedAt != null) {
            composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.completedAt)
        }

        composite.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}

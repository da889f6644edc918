/*
 * Serializes the field-less StripePortalSessionRequestDto as an empty structure and decodes such a
 * structure back into a new instance. The file-level suppression and opt-in allow use of the
 * internal descriptor and GeneratedSerializer classes. Encoding and decoding each open and close
 * exactly one structure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object StripePortalSessionRequestDtoSerializer : GeneratedSerializer<StripePortalSessionRequestDto> {
    override val descriptor: SerialDescriptor
    
    init {
        // With zero elements, childSerializers is empty, and serialize writes only the opening and
        // closing of the structure, for example {} in JSON.
        val serialDesc = PluginGeneratedSerialDescriptor("com.elteto.core.network.StripePortalSessionRequestDto", this, 0)
        descriptor = serialDesc
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf()

    override fun serialize(encoder: Encoder, value: StripePortalSessionRequestDto) {
        val composite = encoder.beginStructure(descriptor)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): StripePortalSessionRequestDto {
        val composite = decoder.beginStructure(descriptor)
        // The DTO has no fields, so any element index is unknown.
        val index = composite.decodeElementIndex(descriptor)
        // -1 means no elements were present, which is the only valid outcome.
        if (index != -1) {
            throw UnknownFieldException(index)
        }
        composite.endStructure(descriptor)
        // Each call builds a fresh instance instead of returning a shared one.
        return StripePortalSessionRequestDto()
    }

    /**
     * Returns an empty array because the DTO has no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf()
}

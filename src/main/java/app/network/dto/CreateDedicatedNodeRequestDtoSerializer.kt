/*
 * Converts CreateDedicatedNodeRequestDto to and from a structure of three string elements,
 * region_id, idempotency_key and protocol, all registered as required. deserialize reads elements
 * in whatever order the decoder reports them, sets one bit per element index seen, and passes that
 * mask along with the possibly null locals to the DTO's constructor. serialize writes all three
 * strings unconditionally, in index order. The same descriptor serves both directions, so its
 * indices 0 to 2 must stay aligned with the when branches and the encode calls.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/** Generated [KSerializer] for [CreateDedicatedNodeRequestDto]. */
@OptIn(InternalSerializationApi::class)
object CreateDedicatedNodeRequestDtoSerializer : GeneratedSerializer<CreateDedicatedNodeRequestDto> {
    /**
     * The false flag marks each element as having no default.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.CreateDedicatedNodeRequestDto", this, 3).apply {
            addElement("region_id", false)
            addElement("idempotency_key", false)
            addElement("protocol", false)
        }

    /**
     * There is one String serializer per element, listed in descriptor index order.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val a = String.serializer()
        return arrayOf(a, a, a)
    }

    override fun deserialize(decoder: Decoder): CreateDedicatedNodeRequestDto {
        val descriptor = this.descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit mask of the element indices read from the input.
        var seen = 0
        var regionId: String? = null
        var idempotencyKey: String? = null
        var protocol: String? = null
        var loop = true
        while (loop) {
            // The loop ends when the decoder returns -1, meaning the structure has no more
            // elements. Any index other than -1, 0, 1 or 2 throws UnknownFieldException.
            when (val w = input.decodeElementIndex(descriptor)) {
                -1 -> loop = false
                0 -> {
                    regionId = input.decodeStringElement(descriptor, 0)
                    // For example, input holding only region_id and protocol visits branches 0 and
                    // 2, giving seen = 1 or 4 = 5, and idempotencyKey stays null.
                    seen = seen or 1
                }
                1 -> {
                    idempotencyKey = input.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    protocol = input.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                else -> throw UnknownFieldException(w)
            }
        }
        input.endStructure(descriptor)
        // The constructor takes the mask first, then the three values in descriptor order.
        return CreateDedicatedNodeRequestDto(seen, regionId, idempotencyKey, protocol)
    }

    override fun serialize(encoder: Encoder, value: CreateDedicatedNodeRequestDto) {
        val dto = value
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)
        // Each property is passed straight to encodeStringElement, which takes a non-null String,
        // so there is no null or default check here.
        output.encodeStringElement(descriptor, 0, dto.regionId)
        output.encodeStringElement(descriptor, 1, dto.idempotencyKey)
        output.encodeStringElement(descriptor, 2, dto.protocol)
        output.endStructure(descriptor)
    }
}

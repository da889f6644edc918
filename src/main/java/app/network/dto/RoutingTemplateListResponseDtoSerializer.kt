/*
 * Serializes RoutingTemplateListResponseDto as an object with one optional "templates" element.
 * The list serializer comes from index 0 of the DTO's serializers array rather than being built
 * here. Decoding passes a presence flag to the seen0 constructor. Encoding leaves out an empty
 * list unless the format asks for defaults.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
// The plugin's descriptor class and empty serializer array are internal to the library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object RoutingTemplateListResponseDtoSerializer : GeneratedSerializer<RoutingTemplateListResponseDto>
{
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.RoutingTemplateListResponseDto", this,1).apply {
        addElement("templates", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Reusing the companion's array entry keeps childSerializers, decoding and encoding on the
        // same list serializer.
        return arrayOf(RoutingTemplateListResponseDto.serializers[0])
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): RoutingTemplateListResponseDto
    {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        val serializers = RoutingTemplateListResponseDto.serializers
        // Stays null until "templates" is read.
        var templates = null as List<RoutingTemplate>?
        var seen = 0
        var reading = true
        while (reading) {
            val index = input.decodeElementIndex(desc)
            when (index) {
                 -1 -> reading = false
                0 -> {
                    // The element is read through the non-nullable call, and the result is cast
                    // back to the list type.
                    templates = input.decodeSerializableElement(desc, 0, serializers[0], templates) as List<RoutingTemplate>?
                    seen = 1
                }

                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(desc)
        return RoutingTemplateListResponseDto(seen0 = seen, templates = templates)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(
        encoder: Encoder,
        value: RoutingTemplateListResponseDto
    ) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // The cast to KSerializer<Any?> lets the stored serializer take value.templates without a
        // typed reference.
        val templatesSerializer = RoutingTemplateListResponseDto.serializers[0] as KSerializer<Any?>
        // Skipping depends on equality with an empty list, not on null. With defaults off, an
        // empty list writes nothing, while a list of one template writes the full array.
        if (output.shouldEncodeElementDefault(desc, 0) || value.templates != emptyList<RoutingTemplate>()) {
            output.encodeSerializableElement(desc, 0, templatesSerializer, value.templates)
        }
        output.endStructure(desc)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}

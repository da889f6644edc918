/*
 * Converts ApiDomainDto to and from any kotlinx.serialization format as a structure of three
 * optional elements: url, name and priority. The descriptor fixes the element indices that
 * serialize, deserialize and childSerializers all rely on, so the three must stay in the same
 * order. On write, null strings and a priority of Integer.MAX_VALUE are left out. On read,
 * deserialize puts those same values back for absent elements, so a round trip keeps them.
 */
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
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
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object ApiDomainDtoSerializer : GeneratedSerializer<ApiDomainDto> {
    /**
     * Index order here (0 url, 1 name, 2 priority) is the contract the other members use; the true
     * flags mark every element as optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.ApiDomainDto", this, 3).apply {
            addElement("url", true)
            addElement("name", true)
            addElement("priority", true)
        }

    override fun serialize(encoder: Encoder, value: ApiDomainDto) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        if (composite.shouldEncodeElementDefault(desc, 0) || value.url != null) {
            composite.encodeNullableSerializableElement(desc, 0, String.serializer(), value.url)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || value.name != null) {
            composite.encodeNullableSerializableElement(desc, 1, String.serializer(), value.name)
        }
        // Integer.MAX_VALUE is the omitted value: priority 5 is written, but 2147483647 is skipped
        // unless the encoder asks for defaults.
        if (composite.shouldEncodeElementDefault(desc, 2) || value.priority != Integer.MAX_VALUE) {
            composite.encodeIntElement(desc, 2, value.priority)
        }
        composite.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): ApiDomainDto {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        var url: String? = null
        var name: String? = null
        // This 0 is never returned on its own; bit 4 of mask tells whether priority was actually
        // read.
        var priority = 0
        var mask = 0
        var active = true
        while (active) {
            // -1 means the structure is finished; any index outside 0 to 2 throws
            // UnknownFieldException.
            when (val index = composite.decodeElementIndex(desc)) {
                -1 -> active = false
                0 -> {
                    url = composite.decodeNullableSerializableElement(desc, 0, String.serializer(), url)
                    mask = mask or 1
                }
                1 -> {
                    name = composite.decodeNullableSerializableElement(desc, 1, String.serializer(), name)
                    mask = mask or 2
                }
                2 -> {
                    priority = composite.decodeIntElement(desc, 2)
                    mask = mask or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(desc)
        // Example: input holding only url gives mask 1, so priority becomes Integer.MAX_VALUE
        // rather than 0.
        return ApiDomainDto(url, name, if ((mask and 4) != 0) priority else Integer.MAX_VALUE)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun childSerializers(): Array<KSerializer<*>> {
        val stringOrNull = String.serializer().nullable
        return arrayOf(stringOrNull, stringOrNull, Int.serializer())
    }
}

/*
 * Converts RoutingTemplateRuleDto to and from a structured format, using six optional elements:
 * "type", "domain", "ip", "port", "network" and "outbound_tag". The lists "domain" and "ip" use
 * serializers 1 and 2 from the DTO's shared serializers array and are read as non-nullable
 * elements with an empty-list default. The other four are nullable scalars defaulting to null.
 * deserialize fills untyped locals and a presence mask in key order, then casts them and passes
 * them to the constructor. serialize writes each element only when it differs from its default or
 * the format encodes defaults.
 */
package app.network.dto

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

@OptIn(InternalSerializationApi::class)
object RoutingTemplateRuleDtoSerializer : GeneratedSerializer<RoutingTemplateRuleDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.RoutingTemplateRuleDto", RoutingTemplateRuleDtoSerializer, 6).also { pluginClassDesc ->
        pluginClassDesc.addElement("type", true)
        pluginClassDesc.addElement("domain", true)
        pluginClassDesc.addElement("ip", true)
        pluginClassDesc.addElement("port", true)
        pluginClassDesc.addElement("network", true)
        pluginClassDesc.addElement("outbound_tag", true)
    }
    /**
     * The order here must follow the addElement order. Indexes 1 and 2 reuse the DTO's list
     * serializers as they are, without the nullable wrapper used for the scalars.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = RoutingTemplateRuleDto.serializers
        return arrayOf(
            String.serializer().nullable,
            serializers[1],
            serializers[2],
            Int.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable
        )
    }
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
    /**
     * Each element read sets bit (1 shl index) in mask. For example, a payload with "type",
     * "domain" and "outbound_tag" yields mask 1 or 2 or 32 = 35, and the unread ip is passed as
     * null. An index above 5 throws UnknownFieldException, and -1 ends the loop.
     */
    override fun deserialize(decoder: Decoder): RoutingTemplateRuleDto {
        val self = this
        val input = decoder.beginStructure(self.descriptor)
        val serializers = RoutingTemplateRuleDto.serializers
        var type: Any? = null
        var domain: Any? = null
        var ip: Any? = null
        var port: Any? = null
        var network: Any? = null
        var outboundTag: Any? = null
        var mask = 0
        var decoding: Boolean = true
        while (decoding) {
            val index = input.decodeElementIndex(self.descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    type = input.decodeNullableSerializableElement(self.descriptor, 0, String.serializer(), type)
                    mask = mask or 1
                }
                1 -> {
                    domain = input.decodeSerializableElement(self.descriptor, 1, serializers[1], domain)
                    mask = mask or 2
                }
                2 -> {
                    ip = input.decodeSerializableElement(self.descriptor, 2, serializers[2], ip)
                    mask = mask or 4
                }
                3 -> {
                    port = input.decodeNullableSerializableElement(self.descriptor, 3, Int.serializer(), port)
                    mask = mask or 8
                }
                4 -> {
                    network = input.decodeNullableSerializableElement(self.descriptor, 4, String.serializer(), network)
                    mask = mask or 16
                }
                5 -> {
                    outboundTag = input.decodeNullableSerializableElement(self.descriptor, 5, String.serializer(), outboundTag)
                    mask = mask or 32
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(self.descriptor)
        // The suppression covers the List<String>? casts, which check only that domain and ip are
        // lists, not their element types.
        @Suppress("UNCHECKED_CAST")
        return RoutingTemplateRuleDto(mask, type as String?, domain as List<String>?, ip as List<String>?, port as Int?, network as String?, outboundTag as String?)
    }
    override fun serialize(encoder: Encoder, value: RoutingTemplateRuleDto) {
        val self = this
        val output = encoder.beginStructure(self.descriptor)
        // Fetched once, so both list elements below use the same array entries as
        // childSerializers.
        val serializers = RoutingTemplateRuleDto.serializers
        if (output.shouldEncodeElementDefault(self.descriptor, 0) || value.type != null) {
            output.encodeNullableSerializableElement(self.descriptor, 0, String.serializer(), value.type)
        }
        // Lists are written only when they differ from the empty default.
        if (output.shouldEncodeElementDefault(self.descriptor, 1) || value.domain != emptyList<Any?>()) {
            output.encodeSerializableElement(self.descriptor, 1, serializers[1] as KSerializer<Any?>, value.domain)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 2) || value.ip != emptyList<Any?>()) {
            output.encodeSerializableElement(self.descriptor, 2, serializers[2] as KSerializer<Any?>, value.ip)
        }
        // A port of 0 is still written, because only null counts as this element's default.
        if (output.shouldEncodeElementDefault(self.descriptor, 3) || value.port != null) {
            output.encodeNullableSerializableElement(self.descriptor, 3, Int.serializer(), value.port)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 4) || value.network != null) {
            output.encodeNullableSerializableElement(self.descriptor, 4, String.serializer(), value.network)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 5) || value.outboundTag != null) {
            output.encodeNullableSerializableElement(self.descriptor, 5, String.serializer(), value.outboundTag)
        }
        output.endStructure(self.descriptor)
    }
}

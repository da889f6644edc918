/*
 * Converts ProbeTargetsDto to and from a structure of four optional elements: tcp, udp, quic and
 * dns. Each element is held as a nullable JsonElement, so any JSON value, including an explicit
 * null, is accepted without checking its inner shape. deserialize fills one local per element and
 * builds the DTO from the four locals. serialize writes a target only when it is non-null or when
 * the encoder asks for default values. The descriptor indices 0 to 3 tie the descriptor, the child
 * serializers, the when branches and the encode calls together.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonElement

/** Generated [KSerializer] for [ProbeTargetsDto]. */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ProbeTargetsDtoSerializer : GeneratedSerializer<ProbeTargetsDto> {
    /**
     * The true flag marks every element as optional, which matches the null values the
     * deserializer falls back to.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.ProbeTargetsDto", this, 4).apply {
            addElement("tcp", true)
            addElement("udp", true)
            addElement("quic", true)
            addElement("dns", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // One JsonElement serializer is shared and wrapped as nullable for all four elements, in
        // index order.
        val a = JsonElement.serializer()
        return arrayOf(a.nullable, a.nullable, a.nullable, a.nullable)
    }

    override fun deserialize(decoder: Decoder): ProbeTargetsDto {
        val descriptor = this.descriptor
        val input = decoder.beginStructure(descriptor)
        // Bit mask of the element indices read from the input.
        var seen = 0
        var tcp: JsonElement? = null
        var udp: JsonElement? = null
        var quic: JsonElement? = null
        var dns: JsonElement? = null
        var loop = true
        while (loop) {
            // The loop ends on -1. An index outside 0 to 3 throws UnknownFieldException.
            when (val w = input.decodeElementIndex(descriptor)) {
                -1 -> loop = false
                0 -> {
                    // The current local is passed as the previous value, so a repeated key is
                    // decoded with what was read before it.
                    tcp = input.decodeNullableSerializableElement(descriptor, 0, JsonElement.serializer(), tcp)
                    seen = seen or 1
                }
                1 -> {
                    udp = input.decodeNullableSerializableElement(descriptor, 1, JsonElement.serializer(), udp)
                    seen = seen or 2
                }
                2 -> {
                    quic = input.decodeNullableSerializableElement(descriptor, 2, JsonElement.serializer(), quic)
                    seen = seen or 4
                }
                3 -> {
                    // For example, {"tcp":[1],"dns":null} visits branches 0 and 3: tcp holds the
                    // array, dns is decoded as null, and udp and quic keep their starting null.
                    dns = input.decodeNullableSerializableElement(descriptor, 3, JsonElement.serializer(), dns)
                    seen = seen or 8
                }
                else -> throw UnknownFieldException(w)
            }
        }
        input.endStructure(descriptor)
        // An absent target keeps its null local, which is also the constructor's default.
        return ProbeTargetsDto(tcp, udp, quic, dns)
    }

    override fun serialize(encoder: Encoder, value: ProbeTargetsDto) {
        val dto = value
        val descriptor = this.descriptor
        val output = encoder.beginStructure(descriptor)
        // For example, when tcp is null and shouldEncodeElementDefault returns false, the tcp key
        // is left out. When it returns true, tcp is written as an explicit null. A non-null tcp is
        // always written.
        if (output.shouldEncodeElementDefault(descriptor, 0) || dto.tcp != null) {
            output.encodeNullableSerializableElement(descriptor, 0, JsonElement.serializer(), dto.tcp)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || dto.udp != null) {
            output.encodeNullableSerializableElement(descriptor, 1, JsonElement.serializer(), dto.udp)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || dto.quic != null) {
            output.encodeNullableSerializableElement(descriptor, 2, JsonElement.serializer(), dto.quic)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || dto.dns != null) {
            output.encodeNullableSerializableElement(descriptor, 3, JsonElement.serializer(), dto.dns)
        }
        // The structure is closed after the last conditional element, whether or not any element
        // was written.
        output.endStructure(descriptor)
    }
}

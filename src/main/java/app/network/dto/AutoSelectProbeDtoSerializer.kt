/*
 * Converts AutoSelectProbeDto to and from a structure with two optional, nullable elements: host
 * at index 0 and port at index 1. The descriptor fixes those indices. deserialize fills local
 * slots in whatever order the decoder reports keys, then builds the object after the structure is
 * closed. serialize writes host before port, and drops a null field unless the encoder asks for
 * default values.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(InternalSerializationApi::class)
object AutoSelectProbeDtoSerializer : GeneratedSerializer<AutoSelectProbeDto> {
    /**
     * The true flag marks each element optional, so input missing host or port decodes that field
     * to null instead of failing.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.AutoSelectProbeDto", this, 2).apply {
            addElement("host", true)
            addElement("port", true)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * Entries must line up with the descriptor indices: the nullable String serializer for host at
     * 0, then the nullable Int serializer for port at 1.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        Int.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): AutoSelectProbeDto {
        val globalDesc = this.descriptor
        val input = decoder.beginStructure(globalDesc)
        var decoding = true
        var res0: String? = null
        var res1: Int? = null
        while (decoding) {
            // The decoder returns -1 once the structure has no more elements; any index other than
            // -1, 0 or 1 raises UnknownFieldException.
            when (val idx = input.decodeElementIndex(globalDesc)) {
                -1 -> decoding = false
                0 -> res0 = input.decodeNullableSerializableElement(globalDesc, 0, String.serializer(), res0)
                1 -> res1 = input.decodeNullableSerializableElement(globalDesc, 1, Int.serializer(), res1)
                else -> throw UnknownFieldException(idx)
            }
        }
        // The structure is closed before the constructor runs, so a decoding failure never yields
        // a partly built AutoSelectProbeDto.
        input.endStructure(globalDesc)
        return AutoSelectProbeDto(res0, res1)
    }

    override fun serialize(encoder: Encoder, value: AutoSelectProbeDto) {
        val globalDesc = this.descriptor
        val output = encoder.beginStructure(globalDesc)
        // A null host counts as the default here. It is written as an explicit null only when
        // shouldEncodeElementDefault says defaults are wanted; otherwise the key is left out.
        if (output.shouldEncodeElementDefault(globalDesc, 0) || value.host != null) {
            output.encodeNullableSerializableElement(globalDesc, 0, String.serializer(), value.host)
        }
        if (output.shouldEncodeElementDefault(globalDesc, 1) || value.port != null) {
            output.encodeNullableSerializableElement(globalDesc, 1, Int.serializer(), value.port)
        }
        output.endStructure(globalDesc)
    }
}

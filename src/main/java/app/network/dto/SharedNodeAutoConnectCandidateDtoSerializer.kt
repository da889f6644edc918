/*
 * Converts SharedNodeAutoConnectCandidateDto to and from a structured format, using four optional,
 * nullable elements: "node_id", "country_code", "display_index" and "display_name". Three are
 * strings and one is an integer. The index positions set in the descriptor are shared by
 * childSerializers, deserialize and serialize, so they must change together. Decoding collects the
 * values and a presence mask for the constructor. Encoding skips null elements unless the format
 * encodes defaults.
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
object SharedNodeAutoConnectCandidateDtoSerializer : GeneratedSerializer<SharedNodeAutoConnectCandidateDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.SharedNodeAutoConnectCandidateDto", SharedNodeAutoConnectCandidateDtoSerializer, 4).also { pluginClassDesc ->
        pluginClassDesc.addElement("node_id", true)
        pluginClassDesc.addElement("country_code", true)
        pluginClassDesc.addElement("display_index", true)
        pluginClassDesc.addElement("display_name", true)
    }
    /**
     * Listed in element index order; index 2 is the only integer.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer().nullable,
            String.serializer().nullable,
            Int.serializer().nullable,
            String.serializer().nullable
        )
    }
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
    /**
     * Reads until decodeElementIndex returns -1. Each element read sets bit (1 shl index), so a
     * payload with "node_id" and "display_index" gives mask 1 or 4 = 5 and passes null for the
     * other two. An index above 3 throws UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): SharedNodeAutoConnectCandidateDto {
        val self = this
        val input = decoder.beginStructure(self.descriptor)
        var nodeId: Any? = null
        var countryCode: Any? = null
        var displayIndex: Any? = null
        var displayName: Any? = null
        var mask = 0
        var decoding: Boolean = true
        while (decoding) {
            val index = input.decodeElementIndex(self.descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    nodeId = input.decodeNullableSerializableElement(self.descriptor, 0, String.serializer(), nodeId)
                    mask = mask or 1
                }
                1 -> {
                    countryCode = input.decodeNullableSerializableElement(self.descriptor, 1, String.serializer(), countryCode)
                    mask = mask or 2
                }
                2 -> {
                    // A value that Int.serializer() cannot read as an integer makes the whole
                    // decode throw, rather than leaving displayIndex null.
                    displayIndex = input.decodeNullableSerializableElement(self.descriptor, 2, Int.serializer(), displayIndex)
                    mask = mask or 4
                }
                3 -> {
                    displayName = input.decodeNullableSerializableElement(self.descriptor, 3, String.serializer(), displayName)
                    mask = mask or 8
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(self.descriptor)
        return SharedNodeAutoConnectCandidateDto(mask, nodeId as String?, countryCode as String?, displayIndex as Int?, displayName as String?)
    }
    override fun serialize(encoder: Encoder, value: SharedNodeAutoConnectCandidateDto) {
        val self = this
        val output = encoder.beginStructure(self.descriptor)
        if (output.shouldEncodeElementDefault(self.descriptor, 0) || value.nodeId != null) {
            output.encodeNullableSerializableElement(self.descriptor, 0, String.serializer(), value.nodeId)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 1) || value.countryCode != null) {
            output.encodeNullableSerializableElement(self.descriptor, 1, String.serializer(), value.countryCode)
        }
        // A displayIndex of 0 is written; only null is treated as this element's default.
        if (output.shouldEncodeElementDefault(self.descriptor, 2) || value.displayIndex != null) {
            output.encodeNullableSerializableElement(self.descriptor, 2, Int.serializer(), value.displayIndex)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 3) || value.displayName != null) {
            output.encodeNullableSerializableElement(self.descriptor, 3, String.serializer(), value.displayName)
        }
        output.endStructure(self.descriptor)
    }
}

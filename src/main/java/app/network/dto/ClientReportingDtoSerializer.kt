/*
 * Converts ClientReportingDto to and from a structured format, using four optional, nullable
 * elements: "analytics_sample", "error_sample_rate", "policy_version" and "analytics_uid". Element
 * 0 uses the first serializer from the DTO's shared serializers array. Elements 1 and 2 are kept
 * as raw JsonElement values, and element 3 is a plain string. deserialize reads keys in any order
 * into untyped locals and casts them when calling the constructor. serialize skips null elements
 * unless the format asks for defaults.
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
import kotlinx.serialization.json.JsonElement

@OptIn(InternalSerializationApi::class)
object ClientReportingDtoSerializer : GeneratedSerializer<ClientReportingDto> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.ClientReportingDto", ClientReportingDtoSerializer, 4).also { pluginClassDesc ->
        pluginClassDesc.addElement("analytics_sample", true)
        pluginClassDesc.addElement("error_sample_rate", true)
        pluginClassDesc.addElement("policy_version", true)
        pluginClassDesc.addElement("analytics_uid", true)
    }
    /**
     * Serializers are listed in element index order, matching the addElement calls. Element 0 is
     * wrapped with nullable so that null is an accepted value.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = ClientReportingDto.serializers
        return arrayOf(
            (serializers[0] as KSerializer<Any>).nullable,
            JsonElement.serializer().nullable,
            JsonElement.serializer().nullable,
            String.serializer().nullable
        )
    }
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
    /**
     * Loops until decodeElementIndex returns -1, and any index outside 0 to 3 throws
     * UnknownFieldException. A key whose value is null leaves its local null, the same as an
     * absent key. A repeated key overwrites the earlier value.
     */
    override fun deserialize(decoder: Decoder): ClientReportingDto {
        val self = this
        val input = decoder.beginStructure(self.descriptor)
        val serializers = ClientReportingDto.serializers
        var analyticsSample: Any? = null
        var errorSampleRate: Any? = null
        var policyVersion: Any? = null
        var analyticsUid: Any? = null
        var mask = 0
        var decoding: Boolean = true
        while (decoding) {
            val index = input.decodeElementIndex(self.descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    analyticsSample = input.decodeNullableSerializableElement(self.descriptor, 0, serializers[0], analyticsSample)
                    mask = mask or 1
                }
                1 -> {
                    // JsonElement.serializer() works only with the Json format. These two elements
                    // therefore accept any JSON shape (number, string or object) but cannot be
                    // decoded by other formats.
                    errorSampleRate = input.decodeNullableSerializableElement(self.descriptor, 1, JsonElement.serializer(), errorSampleRate)
                    mask = mask or 2
                }
                2 -> {
                    policyVersion = input.decodeNullableSerializableElement(self.descriptor, 2, JsonElement.serializer(), policyVersion)
                    mask = mask or 4
                }
                3 -> {
                    analyticsUid = input.decodeNullableSerializableElement(self.descriptor, 3, String.serializer(), analyticsUid)
                    mask = mask or 8
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(self.descriptor)
        // The cast to Map<String, JsonElement>? is unchecked for its type arguments, so it relies
        // on serializers[0] yielding a map of that shape.
        return ClientReportingDto(analyticsSample as Map<String, JsonElement>?, errorSampleRate as JsonElement?, policyVersion as JsonElement?, analyticsUid as String?)
    }
    override fun serialize(encoder: Encoder, value: ClientReportingDto) {
        val self = this
        val output = encoder.beginStructure(self.descriptor)
        // Uses the same cast of serializers[0] as childSerializers. The element is written when it
        // is non-null or when the format encodes defaults.
        if (output.shouldEncodeElementDefault(self.descriptor, 0) || value.analyticsSample != null) {
            output.encodeNullableSerializableElement(self.descriptor, 0, ClientReportingDto.serializers[0] as KSerializer<Any>, value.analyticsSample)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 1) || value.errorSampleRate != null) {
            output.encodeNullableSerializableElement(self.descriptor, 1, JsonElement.serializer(), value.errorSampleRate)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 2) || value.policyVersion != null) {
            output.encodeNullableSerializableElement(self.descriptor, 2, JsonElement.serializer(), value.policyVersion)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 3) || value.analyticsUid != null) {
            output.encodeNullableSerializableElement(self.descriptor, 3, String.serializer(), value.analyticsUid)
        }
        output.endStructure(self.descriptor)
    }
}

/*
 * Converts ConnectResponseDto to and from a five-element structure through kotlinx.serialization,
 * using the serial names status, message, connection_id, quality_probe and boost_lease. Decoding
 * reads elements in whatever order the decoder reports them. It records each element it sees in a
 * bitmask and passes that mask, with the values, to the ConnectResponseDto constructor. Encoding
 * writes a field only when it is non-null or when the format asks for defaults. The indices 0 to 4
 * must keep the same order in descriptor, childSerializers, deserialize and serialize, because
 * each of them matches fields by position and not by name.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ConnectResponseDtoSerializer : GeneratedSerializer<ConnectResponseDto> {
    /**
     * The order of the addElement calls fixes each field's index. The second argument, true, marks
     * every element optional, so a payload missing any key still decodes.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.ConnectResponseDto", this, 5).apply {
        addElement("status", true)
        addElement("message", true)
        addElement("connection_id", true)
        addElement("quality_probe", true)
        addElement("boost_lease", true)
    }

    /**
     * Holds one entry per element, in descriptor order. The two nested objects are handled by
     * SharedNodeQualityProbeDtoSerializer and BoostLeaseDtoSerializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(app.main.O2_2.c(stringSerializer), app.main.O2_2.c(stringSerializer), app.main.O2_2.c(stringSerializer), app.main.O2_2.c(SharedNodeQualityProbeDtoSerializer), app.main.O2_2.c(BoostLeaseDtoSerializer))
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return j7.U_2.b
    }

    override fun deserialize(decoder: Decoder): ConnectResponseDto {
        val generatedDescriptor = descriptor
        val beginStructure = decoder.beginStructure(generatedDescriptor)
        var status: String? = null
        var message: String? = null
        var connectionId: String? = null
        var qualityProbe: SharedNodeQualityProbeDto? = null
        var boostLease: BoostLeaseDto? = null
        // Bitmask of the elements read so far, with bit n for element n. For a payload holding
        // only status and connection_id it ends as 1 or 4 = 5.
        var index = 0
        var reading = true
        while (reading) {
            // decodeElementIndex returns -1 once the structure is exhausted, and any index outside
            // 0 to 4 throws UnknownFieldException.
            when (val readElement = beginStructure.decodeElementIndex(generatedDescriptor)) {
                -1 -> reading = false
                0 -> {
                    status = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 0, String.serializer(), status)
                    index = 1 or index
                }
                1 -> {
                    message = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 1, String.serializer(), message)
                    index = 2 or index
                }
                2 -> {
                    connectionId = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 2, String.serializer(), connectionId)
                    index = 4 or index
                }
                3 -> {
                    qualityProbe = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 3, SharedNodeQualityProbeDtoSerializer, qualityProbe)
                    index = 8 or index
                }
                4 -> {
                    boostLease = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 4, BoostLeaseDtoSerializer, boostLease)
                    index = 16 or index
                }
                else -> throw UnknownFieldException(readElement)
            }
        }
        beginStructure.endStructure(generatedDescriptor)
        // The seen-mask goes to the constructor first, so it receives which keys were present as
        // well as their values.
        return ConnectResponseDto(index, status, message, connectionId, qualityProbe, boostLease)
    }

    override fun serialize(encoder: Encoder, value: ConnectResponseDto) {
        val generatedDescriptor = descriptor
        val beginStructure = encoder.beginStructure(generatedDescriptor)
        // A null field is skipped entirely unless the format requests defaults. With a format that
        // omits defaults, a value with only message set encodes a single key.
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 0) || value.status != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 0, String.serializer(), value.status)
        }
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 1) || value.message != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 1, String.serializer(), value.message)
        }
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 2) || value.connectionId != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 2, String.serializer(), value.connectionId)
        }
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 3) || value.qualityProbe != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 3, SharedNodeQualityProbeDtoSerializer, value.qualityProbe)
        }
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 4) || value.boostLease != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 4, BoostLeaseDtoSerializer, value.boostLease)
        }
        beginStructure.endStructure(generatedDescriptor)
    }
}

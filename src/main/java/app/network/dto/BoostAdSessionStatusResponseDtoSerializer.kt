/*
 * Reads and writes BoostAdSessionStatusResponseDto as an object with optional "session" and
 * "boost" elements. Each nested object is handed to BoostAdSessionDtoSerializer or
 * BoostSnapshotDtoSerializer. Decoding collects both values plus a bit mask of the keys that
 * appeared, and passes the mask to the DTO's seen0 constructor. Encoding writes each element only
 * when it is non-null or when the format encodes defaults.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
// The plugin's descriptor class and empty serializer array are internal to the library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object BoostAdSessionStatusResponseDtoSerializer : GeneratedSerializer<BoostAdSessionStatusResponseDto>
{
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostAdSessionStatusResponseDto", this,2).apply {
        addElement("session", true)
        addElement("boost", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The nested serializers are wrapped with nullable, so an explicit JSON null is accepted
        // for either element.
        return arrayOf(BoostAdSessionDtoSerializer.nullable, BoostSnapshotDtoSerializer.nullable)
    }

    override fun deserialize(decoder: Decoder): BoostAdSessionStatusResponseDto
    {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // These holders stay null when their key is absent from the input.
        var session = null as BoostAdSessionDto?
        var boost = null as BoostSnapshotDto?
        var seen = 0
        var reading = true
        while (reading) {
            // -1 signals the end of the object; an index beyond 1 throws UnknownFieldException.
            val index = input.decodeElementIndex(desc)
            when (index) {
                 -1 -> reading = false
                0 -> {
                    // The existing value is passed along, so a repeated key is handled by the
                    // nested serializer with the earlier value available.
                    session = input.decodeNullableSerializableElement(desc, 0, BoostAdSessionDtoSerializer, session) as BoostAdSessionDto?
                    seen = seen or 1
                }

                 1 -> {
                    boost = input.decodeNullableSerializableElement(desc, 1, BoostSnapshotDtoSerializer, boost) as BoostSnapshotDto?
                    seen = seen or 2
                }

                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(desc)
        return BoostAdSessionStatusResponseDto(seen0 = seen, session = session, boost = boost)
    }

    override fun serialize(encoder: Encoder, value: BoostAdSessionStatusResponseDto)
    {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // With defaults off, a null session is omitted from the output rather than written as
        // null.
        if (output.shouldEncodeElementDefault(desc, 0) || value.session != null) {
            output.encodeNullableSerializableElement(desc, 0, BoostAdSessionDtoSerializer, value.session)
        }
        if (output.shouldEncodeElementDefault(desc, 1) || value.boost != null) {
            output.encodeNullableSerializableElement(desc, 1, BoostSnapshotDtoSerializer, value.boost)
        }
        output.endStructure(desc)
    }

    /**
     * Not generic, so this array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}

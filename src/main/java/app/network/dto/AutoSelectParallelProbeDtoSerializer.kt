/*
 * Converts AutoSelectParallelProbeDto to and from a two-element structure, "count" and
 * "timeout_ms", through kotlinx.serialization's composite encoder and decoder. The descriptor
 * fixes these elements at indices 0 and 1. Both deserialize and serialize address fields only by
 * those indices, so the order of the addElement calls must match the index used in each branch.
 * Both fields are nullable and optional: absent input leaves them null, and null values are left
 * out of the output unless the format asks for defaults.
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
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object AutoSelectParallelProbeDtoSerializer : GeneratedSerializer<AutoSelectParallelProbeDto>
{
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.AutoSelectParallelProbeDto", this,2).apply {
        // The true flag marks the element optional, so input without this key still decodes
        // instead of failing.
        addElement("count", true)
        addElement("timeout_ms", true)
    }

    /**
     * Nullable Int and Long serializers, listed in descriptor index order.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Int.serializer().nullable, Long.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): AutoSelectParallelProbeDto
    {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // Locals start as null, so any element missing from the input stays null in the
        // constructed DTO.
        var count = null as Int?
        var timeoutMs = null as Long?
        var seen = 0
        var reading = true
        while (reading) {
            // The decoder returns -1 once the structure has no more elements; any index outside
            // 0..1 ends decoding with UnknownFieldException.
            val index = input.decodeElementIndex(desc)
            when (index) {
                 -1 -> reading = false
                0 -> {
                    // The current value is passed as the previous value, so a key that appears
                    // twice is decoded again with it at hand.
                    count = input.decodeNullableSerializableElement(desc, 0, Int.serializer(), count) as Int?
                    seen = seen or 1
                }

                 1 -> {
                    timeoutMs = input.decodeNullableSerializableElement(desc, 1, Long.serializer(), timeoutMs) as Long?
                    seen = seen or 2
                }

                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(desc)
        // The JSON key "timeout_ms" lands in the timeoutMillis property here.
        return AutoSelectParallelProbeDto(count = count, timeoutMillis = timeoutMs)
    }

    override fun serialize(encoder: Encoder, value:AutoSelectParallelProbeDto)
    {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // An element is written when the format encodes defaults or when the value differs from
        // its null default. With defaults off, count = 3 and timeoutMillis = null emit only
        // "count": 3.
        if (output.shouldEncodeElementDefault(desc, 0) || value.count != null) {
            output.encodeNullableSerializableElement(desc, 0, Int.serializer(), value.count)
        }
        if (output.shouldEncodeElementDefault(desc, 1) || value.timeoutMillis != null) {
            output.encodeNullableSerializableElement(desc, 1, Long.serializer(), value.timeoutMillis)
        }
        output.endStructure(desc)
    }

    /**
     * The DTO has no type parameters, so there are no type-parameter serializers.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}

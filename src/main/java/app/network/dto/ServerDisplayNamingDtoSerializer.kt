/*
 * Converts ServerDisplayNamingDto to and from kotlinx.serialization formats through five optional
 * keys: prefix, index, index_kind, short_name and full_name. deserialize collects the elements
 * into locals, in whatever order the decoder yields them, and builds the DTO with named arguments
 * after the structure ends. serialize writes each field in index order and skips nulls unless the
 * format encodes defaults. The descriptor, childSerializers, the decode branches and the encode
 * calls must all agree on one index per key.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object ServerDisplayNamingDtoSerializer : GeneratedSerializer<ServerDisplayNamingDto> {
    /**
     * The snake_case names here are the keys that appear in the payload, while the Kotlin
     * properties use camelCase. Each key is marked optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.ServerDisplayNamingDto", this, 5).also { it.addElement("prefix", true)
        it.addElement("index", true); it.addElement("index_kind", true); it.addElement("short_name", true); it.addElement("full_name", true) }
    /**
     * The order follows the descriptor. Element 1, index, is the only Int, and the rest are
     * strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer.nullable,
        IntSerializer.nullable, StringSerializer.nullable, StringSerializer.nullable, StringSerializer.nullable)
    override fun deserialize(decoder: Decoder): ServerDisplayNamingDto {
        val composite = decoder.beginStructure(descriptor)
        var localPrefix: String? = null; var localIndex: Int? = null; var localIndexKind: String? = null
        // Bit n of localBitMask marks element n as read. For example, prefix, short_name and
        // full_name present gives 1 or 8 or 16 = 25.
        var localShortName: String? = null; var localFullName: String? = null; var localBitMask = 0; var running = true
        // -1 means no more elements. Any index above 4 throws UnknownFieldException.
        while (running) { when (val index = composite.decodeElementIndex(descriptor)) {
            -1 -> running = false
            0 -> { localPrefix = composite.decodeNullableSerializableElement(descriptor, 0, StringSerializer, localPrefix); localBitMask = localBitMask or 1 }
            // Only this branch uses IntSerializer. Changing the type of index means updating
            // element 1 in childSerializers and in serialize as well.
            1 -> { localIndex = composite.decodeNullableSerializableElement(descriptor, 1, IntSerializer, localIndex); localBitMask = localBitMask or 2 }
            2 -> { localIndexKind = composite.decodeNullableSerializableElement(descriptor, 2, StringSerializer, localIndexKind); localBitMask = localBitMask or 4 }
            3 -> { localShortName = composite.decodeNullableSerializableElement(descriptor, 3, StringSerializer, localShortName); localBitMask = localBitMask or 8 }
            4 -> { localFullName = composite.decodeNullableSerializableElement(descriptor, 4, StringSerializer, localFullName); localBitMask = localBitMask or 16 }
            else -> throw UnknownFieldException(index)
        } }; composite.endStructure(descriptor)
        // The values are passed in descriptor order.
        return ServerDisplayNamingDto(prefix = localPrefix, index = localIndex, indexKind = localIndexKind, shortName = localShortName, fullName = localFullName)
    }
    override fun serialize(encoder: Encoder, value: ServerDisplayNamingDto) {
        val composite = encoder.beginStructure(descriptor)
        // A null field is written only when shouldEncodeElementDefault returns true, which
        // produces an explicit null. Otherwise the key is left out.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.prefix != null) composite.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.prefix)
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.index != null) composite.encodeNullableSerializableElement(descriptor, 1, IntSerializer, value.index)
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.indexKind != null) composite.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.indexKind)
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.shortName != null) composite.encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.shortName)
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.fullName != null) composite.encodeNullableSerializableElement(descriptor, 4, StringSerializer, value.fullName)
        composite.endStructure(descriptor)
    }
    /**
     * ServerDisplayNamingDto is not generic, so this array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

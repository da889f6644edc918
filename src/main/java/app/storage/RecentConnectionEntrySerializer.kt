/*
 * Maps RecentConnectionEntry to the snake_case keys server_id, display_name and country_code. Only
 * country_code is required. The two nullable fields are optional: they are left out when null on
 * write and become null when absent on read. A bit mask tracks which keys were seen.
 */
@file:OptIn(InternalSerializationApi::class)

package app.storage

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

internal object RecentConnectionEntrySerializer : GeneratedSerializer<RecentConnectionEntry> {
    /**
     * These serial names differ from the property names serverId, displayName and countryCode, so
     * stored documents carry only the snake_case keys.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.storage.RecentConnectionEntry") { element<String?>("server_id", isOptional = true); element<String?>("display_name", isOptional = true); element<String>("country_code") }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable, String.serializer().nullable, String.serializer())
    /**
     * serverId and displayName are written only when they are non-null or when the format encodes
     * defaults. countryCode is always written.
     */
    override fun serialize(encoder: Encoder, value: RecentConnectionEntry) { encoder.encodeStructure(descriptor) { if (shouldEncodeElementDefault(descriptor, 0) || value.serverId != null) encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.serverId); if (shouldEncodeElementDefault(descriptor, 1) || value.displayName != null) encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.displayName); encodeStringElement(descriptor, 2, value.countryCode) } }
    /**
     * countryCode is set only by index 2, and the mask check below ensures that has happened
     * before the !! runs.
     */
    override fun deserialize(decoder: Decoder): RecentConnectionEntry = decoder.decodeStructure(descriptor) { var serverId: String? = null; var displayName: String? = null; var countryCode: String? = null; var mask = 0
        while (true) when (val index = decodeElementIndex(descriptor)) { CompositeDecoder.DECODE_DONE -> break; 0 -> { serverId = decodeNullableSerializableElement(descriptor, 0, String.serializer(), serverId); mask = mask or 0x1 }; 1 -> { displayName = decodeNullableSerializableElement(descriptor, 1, String.serializer(), displayName); mask = mask or 0x2 }; 2 -> { countryCode = decodeStringElement(descriptor, 2); mask = mask or 0x4 }; else -> throw SerializationException("Unknown index $index") }
        // country_code is required
        if ((mask and 0x4) != 0x4) throwMissingFieldException(mask, 0x4, descriptor)
        // Example: {"country_code":"x"} gives mask 0x4 and an entry whose serverId and displayName
        // are null. {"server_id":"s"} gives mask 0x1 and throws.
        RecentConnectionEntry(serverId, displayName, countryCode!!)
    }
}

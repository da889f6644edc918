/*
 * Converts GroupedServer to and from kotlinx.serialization formats as an eighteen-element
 * structure. Six string elements (id, name, country, city, host, status) are required: serialize
 * always writes them, and deserialize tracks which element indices it has read in a bit set and
 * rejects input lacking any of them. The other twelve elements are optional. serialize leaves each
 * one out while it equals the value deserialize substitutes when it is absent (null, 0, false or
 * an empty list), unless the format asks for defaults. The name-translation map and the two lists
 * use serializers taken from GroupedServer.serializers at indices 2, 16 and 17.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

@OptIn(InternalSerializationApi::class)
object GroupedServerSerializer : GeneratedSerializer<GroupedServer> {
    /**
     * The boolean argument marks an element optional. The six false entries, at indices 0, 1, 3,
     * 4, 5 and 6, form the required set encoded in the 0x7b mask checked after decoding, so
     * changing one here means changing that mask too.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.model.GroupedServer", GroupedServerSerializer, 18).also { pluginClassDesc ->
                pluginClassDesc.addElement("id", false)
                pluginClassDesc.addElement("name", false)
                pluginClassDesc.addElement("nameI18n", true)
                pluginClassDesc.addElement("country", false)
                pluginClassDesc.addElement("city", false)
                pluginClassDesc.addElement("host", false)
                pluginClassDesc.addElement("status", false)
                pluginClassDesc.addElement("tier", true)
                pluginClassDesc.addElement("trafficRate", true)
                pluginClassDesc.addElement("locked", true)
                pluginClassDesc.addElement("lockedReason", true)
                pluginClassDesc.addElement("recommended", true)
                pluginClassDesc.addElement("quality", true)
                pluginClassDesc.addElement("capabilities", true)
                pluginClassDesc.addElement("groupKey", true)
                pluginClassDesc.addElement("display", true)
                pluginClassDesc.addElement("protocols", true)
                pluginClassDesc.addElement("alternates", true)
            }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Order must equal the descriptor's. tier, locked and recommended use non-null Int and
        // Boolean serializers because their properties fall back to 0 and false. nameI18n wraps
        // serializers[2] in nullable because it may be encoded as null.
        return arrayOf(
            String.serializer(),
            String.serializer(),
            (GroupedServer.serializers[2] as KSerializer<Map<String, String>>).nullable,
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            Double.serializer().nullable,
            Boolean.serializer(),
            String.serializer().nullable,
            Boolean.serializer(),
            ServerQualitySerializer.nullable,
            ServerCapabilitiesSerializer.nullable,
            String.serializer().nullable,
            ServerDisplaySerializer.nullable,
            GroupedServer.serializers[16],
            GroupedServer.serializers[17],
        )
    }

    override fun deserialize(decoder: Decoder): GroupedServer {
        val descriptor = descriptor
        // Required strings start null so that the !! calls after the missing-field check can
        // assume they were read. tier, locked and recommended start at 0 and false, which are
        // their values when absent.
        var name: kotlin.String? = null
        var nameI18n: kotlin.collections.Map<kotlin.String, kotlin.String>? = null
        var country: kotlin.String? = null
        var city: kotlin.String? = null
        var host: kotlin.String? = null
        var status: kotlin.String? = null
        var tier = 0
        var trafficRate: kotlin.Double? = null
        var locked = false
        var lockedReason: kotlin.String? = null
        var recommended = false
        var quality: ServerQuality? = null
        var capabilities: ServerCapabilities? = null
        var groupKey: kotlin.String? = null
        var display: ServerDisplay? = null
        var protocols: kotlin.collections.List<ServerProtocolEntry>? = null
        var alternates: kotlin.collections.List<kotlin.String>? = null
        var id: kotlin.String? = null
        // Bit set of the element indices that were read from the input
        var seen1 = 0
                var index = 0
                val input = decoder.beginStructure(descriptor)
                var shouldContinue = true
                while (shouldContinue) {
                    // Elements are handled in the order the format reports them. An index outside
                    // 0 to 17 raises UnknownFieldException, and DECODE_DONE ends the loop.
                    index = input.decodeElementIndex(descriptor)
                    when (index) {
                        CompositeDecoder.DECODE_DONE -> shouldContinue = false
                        0 -> {
                            id = input.decodeStringElement(descriptor, 0)
                            // Each index i sets bit 1 shl i. The zero shifts in the later cases
                            // leave seen1 unchanged, so index 6 sets 0x40 and index 17 sets
                            // 0x20000.
                            seen1 = seen1 or 0x1;
                        }
                        1 -> {
                            name = input.decodeStringElement(descriptor, 1)
                            seen1 = seen1 ushr 0 shl 0 or 0x2;
                        }
                        2 -> {
                            // Casting serializers[2] to a Map<String, String> serializer is
                            // unchecked. The nullable decode lets an explicit null in the input
                            // leave nameI18n null.
                            nameI18n = input.decodeNullableSerializableElement(descriptor, 2, GroupedServer.serializers[2] as KSerializer<Map<String, String>>, nameI18n)
                            seen1 = seen1 ushr 0 shl 0 or 0x4;
                        }
                        3 -> {
                            country = input.decodeStringElement(descriptor, 3)
                            seen1 = seen1 ushr 0 shl 0 or 0x8;
                        }
                        4 -> {
                            city = input.decodeStringElement(descriptor, 4)
                            seen1 = seen1 ushr 0 shl 0 or 0x10;
                        }
                        5 -> {
                            host = input.decodeStringElement(descriptor, 5)
                            seen1 = seen1 ushr 0 shl 0 or 0x20;
                        }
                        6 -> {
                            status = input.decodeStringElement(descriptor, 6)
                            seen1 = seen1 ushr 0 shl 0 or 0x40;
                        }
                        7 -> {
                            tier = input.decodeIntElement(descriptor, 7)
                            seen1 = seen1 ushr 0 shl 0 or 0x80;
                        }
                        8 -> {
                            // trafficRate is a nullable Double, so an explicit null and a missing
                            // element both leave it null.
                            trafficRate = input.decodeNullableSerializableElement(descriptor, 8, Double.serializer(), trafficRate)
                            seen1 = seen1 ushr 0 shl 0 or 0x100;
                        }
                        9 -> {
                            locked = input.decodeBooleanElement(descriptor, 9)
                            seen1 = seen1 ushr 0 shl 0 or 0x200;
                        }
                        10 -> {
                            lockedReason = input.decodeNullableSerializableElement(descriptor, 10, String.serializer(), lockedReason)
                            seen1 = seen1 ushr 0 shl 0 or 0x400;
                        }
                        11 -> {
                            recommended = input.decodeBooleanElement(descriptor, 11)
                            seen1 = seen1 ushr 0 shl 0 or 0x800;
                        }
                        12 -> {
                            quality = input.decodeNullableSerializableElement(descriptor, 12, ServerQualitySerializer, quality)
                            seen1 = seen1 ushr 0 shl 0 or 0x1000;
                        }
                        13 -> {
                            capabilities = input.decodeNullableSerializableElement(descriptor, 13, ServerCapabilitiesSerializer, capabilities)
                            seen1 = seen1 ushr 0 shl 0 or 0x2000;
                        }
                        14 -> {
                            groupKey = input.decodeNullableSerializableElement(descriptor, 14, String.serializer(), groupKey)
                            seen1 = seen1 ushr 0 shl 0 or 0x4000;
                        }
                        15 -> {
                            display = input.decodeNullableSerializableElement(descriptor, 15, ServerDisplaySerializer, display)
                            seen1 = seen1 ushr 0 shl 0 or 0x8000;
                        }
                        16 -> {
                            // Indices 16 and 17 of GroupedServer.serializers must hold
                            // List<ServerProtocolEntry> and List<String> serializers. The casts here
                            // and in serialize are unchecked.
                            protocols = input.decodeSerializableElement(descriptor, 16, GroupedServer.serializers[16] as KSerializer<List<ServerProtocolEntry>>, protocols)
                            seen1 = seen1 ushr 0 shl 0 or 0x10000;
                        }
                        17 -> {
                            alternates = input.decodeSerializableElement(descriptor, 17, GroupedServer.serializers[17] as KSerializer<List<String>>, alternates)
                            seen1 = seen1 ushr 0 shl 0 or 0x20000;
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
                input.endStructure(descriptor)
                // 0x7b is 0x1 | 0x2 | 0x8 | 0x10 | 0x20 | 0x40, the bits of the six required
                // elements. An input holding only id and name gives seen1 = 0x3, and 0x7b and 0x3
                // is 0x3, not 0x7b. throwMissingFieldException then reports country, city, host
                // and status as missing, taking their names from the descriptor.
                if (0x7b != (0x7b and seen1)) throwMissingFieldException(seen1, 0x7b, descriptor)
                // After the mask check, every !! on a required string is satisfied. Optional
                // references stay null when absent, and missing protocols or alternates become
                // empty lists.
                return GroupedServer(
            id = id!!,
            name = name!!,
            nameI18n = nameI18n,
            country = country!!,
            city = city!!,
            host = host!!,
            status = status!!,
            tier = tier,
            trafficRate = trafficRate,
            locked = locked,
            lockedReason = lockedReason,
            recommended = recommended,
            quality = quality,
            capabilities = capabilities,
            groupKey = groupKey,
            display = display,
            protocols = protocols ?: emptyList(),
            alternates = alternates ?: emptyList(),
        )
    }

    override fun serialize(encoder: Encoder, value: GroupedServer) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // id and name have no default and are written unconditionally, so every output carries
        // them.
        output.encodeStringElement(descriptor, 0, value.id)
        output.encodeStringElement(descriptor, 1, value.name)
        // nameI18n is written only if it is non-null or the format wants defaults; an omitted null
        // map decodes back to null.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.nameI18n != null) {
            output.encodeNullableSerializableElement(descriptor, 2, GroupedServer.serializers[2] as KSerializer<Map<String, String>>, value.nameI18n)
        }

        // The remaining required strings are written in index order with no check, between the
        // optional nameI18n and the optional tier.
        output.encodeStringElement(descriptor, 3, value.country)
        output.encodeStringElement(descriptor, 4, value.city)
        output.encodeStringElement(descriptor, 5, value.host)
        output.encodeStringElement(descriptor, 6, value.status)
        // A tier of 0 is omitted because an absent tier decodes to 0; tier = 3 is written as an
        // Int element.
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.tier != 0) {
            output.encodeIntElement(descriptor, 7, value.tier)
        }

        if (output.shouldEncodeElementDefault(descriptor, 8) || value.trafficRate != null) {
            output.encodeNullableSerializableElement(descriptor, 8, Double.serializer(), value.trafficRate)
        }

        // locked, and recommended below, are omitted when false, which is their decode fallback.
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.locked) {
            output.encodeBooleanElement(descriptor, 9, value.locked)
        }

        if (output.shouldEncodeElementDefault(descriptor, 10) || value.lockedReason != null) {
            output.encodeNullableSerializableElement(descriptor, 10, String.serializer(), value.lockedReason)
        }

        if (output.shouldEncodeElementDefault(descriptor, 11) || value.recommended) {
            output.encodeBooleanElement(descriptor, 11, value.recommended)
        }

        if (output.shouldEncodeElementDefault(descriptor, 12) || value.quality != null) {
            output.encodeNullableSerializableElement(descriptor, 12, ServerQualitySerializer, value.quality)
        }

        if (output.shouldEncodeElementDefault(descriptor, 13) || value.capabilities != null) {
            output.encodeNullableSerializableElement(descriptor, 13, ServerCapabilitiesSerializer, value.capabilities)
        }

        if (output.shouldEncodeElementDefault(descriptor, 14) || value.groupKey != null) {
            output.encodeNullableSerializableElement(descriptor, 14, String.serializer(), value.groupKey)
        }

        if (output.shouldEncodeElementDefault(descriptor, 15) || value.display != null) {
            output.encodeNullableSerializableElement(descriptor, 15, ServerDisplaySerializer, value.display)
        }

        // List equality compares contents, so any empty protocols list counts as the default and
        // is omitted. A non-empty list goes through the serializer at index 16, which is cast
        // without a runtime check.
        if (output.shouldEncodeElementDefault(descriptor, 16) || value.protocols != emptyList<ServerProtocolEntry>()) {
            output.encodeSerializableElement(descriptor, 16, GroupedServer.serializers[16] as KSerializer<List<ServerProtocolEntry>>, value.protocols)
        }

        // Same rule for alternates: omitted when empty, and restored as an empty list when absent
        // on decode.
        if (output.shouldEncodeElementDefault(descriptor, 17) || value.alternates != emptyList<String>()) {
            output.encodeSerializableElement(descriptor, 17, GroupedServer.serializers[17] as KSerializer<List<String>>, value.alternates)
        }

        // Closes the structure started by beginStructure; all elements must be written before this
        // call.
        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        // GroupedServer is not generic, so there are no type-argument serializers.
        return emptyArray()
    }
}

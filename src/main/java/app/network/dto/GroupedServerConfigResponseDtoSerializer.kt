/*
 * Converts GroupedServerConfigResponseDto to and from a flat structure of 29 optional, nullable
 * elements: strings, Ints, one Double, Booleans and three nested objects (quality, capabilities,
 * config). The descriptor fixes each element's index, and childSerializers, serialize and
 * deserialize refer to elements by those same indices, so an element's position must agree in all
 * four places. Serialize writes elements in index order and skips nulls unless the encoder asks
 * for defaults. Deserialize takes keys in input order, records each key seen in a bit mask, and
 * hands both the mask and the values to the constructor.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * GeneratedSerializer is marked with InternalSerializationApi, so implementing it needs this
 * opt-in.
 */
@OptIn(InternalSerializationApi::class)
internal object GroupedServerConfigResponseDtoSerializer : GeneratedSerializer<GroupedServerConfigResponseDto> {
    /**
     * Elements get indices 0 to 28 in the order they are added here. Each is optional, so the
     * input may leave any key out, and nullable, so an explicit null is accepted.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.elteto.core.network.GroupedServerConfigResponseDto") {
            // Index 0 uses the key id while the property is serverId; the mapping between them
            // lives only in this string and in the index 0 branches below.
            element("id", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("name", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("country", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("city", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("host", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            // Index 5 is an Int and index 10 a Double; the serializers at the same positions in
            // childSerializers, serialize and deserialize must use the same types.
            element("port", Int.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("protocol", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("status", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("locked", Boolean.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("tier", Int.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("traffic_rate", Double.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            // Indices 11 to 13 take their descriptors from the serializers of the nested objects,
            // so a change to those classes changes these children.
            element("quality", ServerQualityDtoSerializer.nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("capabilities", ServerCapabilitiesDtoSerializer.nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("config", ServerConfigDtoSerializer.nullable.descriptor, annotations = emptyList(), isOptional = true)
            // From index 14 to 28 the elements are top-level strings plus one Boolean (insecure at
            // 26), read and written at this level and kept apart from the nested config object at
            // 13.
            element("uuid", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("public_key", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("short_id", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("sni", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("dns", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("flow", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("security", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("fingerprint", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("private_key", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("address", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("preshared_key", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("password", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("insecure", Boolean.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            element("obfs", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
            // obfs_password closes the list at index 28. Keys stay snake_case as written here,
            // while the properties use camelCase, such as obfsPassword.
            element("obfs_password", String.serializer().nullable.descriptor, annotations = emptyList(), isOptional = true)
        }

    /**
     * Must hold exactly one serializer per descriptor element, in descriptor order: 29 entries,
     * with Int at 5 and 9, Double at 10, Boolean at 8 and 26, and the three nested serializers at
     * 11 to 13.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Int.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Boolean.serializer().nullable,
        Int.serializer().nullable,
        Double.serializer().nullable,
        ServerQualityDtoSerializer.nullable,
        ServerCapabilitiesDtoSerializer.nullable,
        ServerConfigDtoSerializer.nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        Boolean.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
    )

    /**
     * There are no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * Each block pairs a descriptor index with the property and serializer for that index; a
     * mismatch would write the value under another element's key.
     */
    override fun serialize(encoder: Encoder, value: GroupedServerConfigResponseDto) {
        val serialDesc = descriptor
        val output = encoder.beginStructure(serialDesc)
        // The guard skips a null only when the encoder does not want defaults. Example: serverId =
        // null with defaults off writes no id key at all; with defaults on, id is written as an
        // explicit null.
        if (output.shouldEncodeElementDefault(serialDesc, 0) || value.serverId != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                0,
                String.serializer(),
                value.`serverId`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || value.name != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                1,
                String.serializer(),
                value.`name`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || value.country != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                2,
                String.serializer(),
                value.`country`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || value.city != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                3,
                String.serializer(),
                value.`city`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || value.host != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                4,
                String.serializer(),
                value.`host`,
            )
        }
        // Only null is skipped: a port of 0 is non-null and is written.
        if (output.shouldEncodeElementDefault(serialDesc, 5) || value.port != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                5,
                Int.serializer(),
                value.`port`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 6) || value.protocol != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                6,
                String.serializer(),
                value.`protocol`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 7) || value.status != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                7,
                String.serializer(),
                value.`status`,
            )
        }
        // The same holds for Booleans: locked = false is written, because the test is against
        // null, not against false.
        if (output.shouldEncodeElementDefault(serialDesc, 8) || value.locked != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                8,
                Boolean.serializer(),
                value.`locked`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 9) || value.tier != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                9,
                Int.serializer(),
                value.`tier`,
            )
        }
        // trafficRate goes through Double.serializer(); a value of 0.0 is non-null and is written.
        if (output.shouldEncodeElementDefault(serialDesc, 10) || value.trafficRate != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                10,
                Double.serializer(),
                value.`trafficRate`,
            )
        }
        // The nested quality value is written by its own serializer as a sub-structure inside this
        // one, with its own begin and end.
        if (output.shouldEncodeElementDefault(serialDesc, 11) || value.quality != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                11,
                ServerQualityDtoSerializer,
                value.`quality`,
            )
        }
        // capabilities at 12 and config at 13 follow the same nested pattern. When a null nested
        // object is written because defaults are on, it goes out as a single null, with no
        // sub-structure begun.
        if (output.shouldEncodeElementDefault(serialDesc, 12) || value.capabilities != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                12,
                ServerCapabilitiesDtoSerializer,
                value.`capabilities`,
            )
        }
        // config is nested the same way, and its fields are not mixed into the flat string
        // elements that follow.
        if (output.shouldEncodeElementDefault(serialDesc, 13) || value.config != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                13,
                ServerConfigDtoSerializer,
                value.`config`,
            )
        }
        // From here on the blocks differ only in index, property and key, and each index must
        // match the descriptor order.
        if (output.shouldEncodeElementDefault(serialDesc, 14) || value.uuid != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                14,
                String.serializer(),
                value.`uuid`,
            )
        }
        // publicKey at 15 and shortId at 16 are plain strings; an empty string is non-null and is
        // written.
        if (output.shouldEncodeElementDefault(serialDesc, 15) || value.publicKey != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                15,
                String.serializer(),
                value.`publicKey`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 16) || value.shortId != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                16,
                String.serializer(),
                value.`shortId`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 17) || value.sni != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                17,
                String.serializer(),
                value.`sni`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 18) || value.dns != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                18,
                String.serializer(),
                value.`dns`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 19) || value.flow != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                19,
                String.serializer(),
                value.`flow`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 20) || value.security != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                20,
                String.serializer(),
                value.`security`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 21) || value.fingerprint != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                21,
                String.serializer(),
                value.`fingerprint`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 22) || value.privateKey != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                22,
                String.serializer(),
                value.`privateKey`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 23) || value.address != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                23,
                String.serializer(),
                value.`address`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 24) || value.presharedKey != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                24,
                String.serializer(),
                value.`presharedKey`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 25) || value.password != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                25,
                String.serializer(),
                value.`password`,
            )
        }
        // insecure is a Boolean at index 26, set among string elements; its serializer must stay
        // Boolean.serializer() to match the descriptor.
        if (output.shouldEncodeElementDefault(serialDesc, 26) || value.insecure != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                26,
                Boolean.serializer(),
                value.`insecure`,
            )
        }
        if (output.shouldEncodeElementDefault(serialDesc, 27) || value.obfs != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                27,
                String.serializer(),
                value.`obfs`,
            )
        }
        // Index 28 is the last element. Adding a field means a descriptor element at 29, a
        // childSerializers entry, a block here and a deserialize branch that sets bit 0x20000000.
        if (output.shouldEncodeElementDefault(serialDesc, 28) || value.obfsPassword != null) {
            output.encodeNullableSerializableElement(
                serialDesc,
                28,
                String.serializer(),
                value.`obfsPassword`,
            )
        }
        // Closes the structure after all 29 guarded writes.
        output.endStructure(serialDesc)
    }

    /**
     * Reads elements until DECODE_DONE. Each local starts as null, so a key the input lacks stays
     * null in the result.
     */
    override fun deserialize(decoder: Decoder): GroupedServerConfigResponseDto {
        val serialDesc = descriptor
        // beginStructure must come before any element is decoded, and the matching endStructure
        // follows the loop.
        val input = decoder.beginStructure(serialDesc)
        // Bit mask of the elements present in the input.
        var seen1 = 0
        var `serverId`: String? = null
        var `name`: String? = null
        var `country`: String? = null
        var `city`: String? = null
        var `host`: String? = null
        var `port`: Int? = null
        var `protocol`: String? = null
        var `status`: String? = null
        var `locked`: Boolean? = null
        var `tier`: Int? = null
        var `trafficRate`: Double? = null
        // The nested locals are typed with the DTO classes that the nested serializers produce.
        var `quality`: ServerQualityDto? = null
        var `capabilities`: ServerCapabilitiesDto? = null
        var `config`: ServerConfigDto? = null
        var `uuid`: String? = null
        var `publicKey`: String? = null
        var `shortId`: String? = null
        var `sni`: String? = null
        var `dns`: String? = null
        var `flow`: String? = null
        var `security`: String? = null
        var `fingerprint`: String? = null
        var `privateKey`: String? = null
        var `address`: String? = null
        var `presharedKey`: String? = null
        var `password`: String? = null
        var `insecure`: Boolean? = null
        var `obfs`: String? = null
        var `obfsPassword`: String? = null
        var loop = true
        while (loop) {
            // decodeElementIndex yields element indices in the order the keys appear in the input,
            // not in index order. DECODE_DONE ends the loop, and any other index outside 0 to 28
            // reaches the else branch and throws UnknownFieldException.
            when (val idx = input.decodeElementIndex(serialDesc)) {
                CompositeDecoder.DECODE_DONE -> {
                    loop = false
                }

                0 -> {
                    // If a key repeats, its branch runs again and the later value replaces the
                    // earlier one in the local.
                    `serverId` = input.decodeNullableSerializableElement(
                        serialDesc,
                        0,
                        String.serializer(),
                        `serverId`,
                    )
                    // Bit n is 1 shl n for element n, so index 0 sets 0x1. An explicit null still
                    // sets the bit, which lets the mask separate a null key from a missing one.
                    seen1 = seen1 or 0x1
                }

                1 -> {
                    `name` = input.decodeNullableSerializableElement(
                        serialDesc,
                        1,
                        String.serializer(),
                        `name`,
                    )
                    seen1 = seen1 or 0x2
                }

                2 -> {
                    `country` = input.decodeNullableSerializableElement(
                        serialDesc,
                        2,
                        String.serializer(),
                        `country`,
                    )
                    seen1 = seen1 or 0x4
                }

                3 -> {
                    // Each branch follows one pattern: decode with the serializer for its index,
                    // then OR in the matching bit. The two numbers must agree, or the bit would
                    // mark the wrong element.
                    `city` = input.decodeNullableSerializableElement(
                        serialDesc,
                        3,
                        String.serializer(),
                        `city`,
                    )
                    seen1 = seen1 or 0x8
                }

                4 -> {
                    `host` = input.decodeNullableSerializableElement(
                        serialDesc,
                        4,
                        String.serializer(),
                        `host`,
                    )
                    // Index 4 sets 0x10, the first bit of the mask's second hex digit.
                    seen1 = seen1 or 0x10
                }

                5 -> {
                    `port` = input.decodeNullableSerializableElement(
                        serialDesc,
                        5,
                        Int.serializer(),
                        `port`,
                    )
                    // Index 5 sets 0x20 (1 shl 5). Input with only id and port ends with seen1 =
                    // 0x1 or 0x20 = 0x21.
                    seen1 = seen1 or 0x20
                }

                6 -> {
                    `protocol` = input.decodeNullableSerializableElement(
                        serialDesc,
                        6,
                        String.serializer(),
                        `protocol`,
                    )
                    seen1 = seen1 or 0x40
                }

                7 -> {
                    `status` = input.decodeNullableSerializableElement(
                        serialDesc,
                        7,
                        String.serializer(),
                        `status`,
                    )
                    // Index 7 sets 0x80, the top bit of the lowest byte: indices 0 to 7 give 0x01
                    // up to 0x80.
                    seen1 = seen1 or 0x80
                }

                8 -> {
                    `locked` = input.decodeNullableSerializableElement(
                        serialDesc,
                        8,
                        Boolean.serializer(),
                        `locked`,
                    )
                    // Index 8 sets 0x100 and index 9 sets 0x200, so input holding only locked and
                    // tier gives 0x300.
                    seen1 = seen1 or 0x100
                }

                9 -> {
                    `tier` = input.decodeNullableSerializableElement(
                        serialDesc,
                        9,
                        Int.serializer(),
                        `tier`,
                    )
                    seen1 = seen1 or 0x200
                }

                10 -> {
                    `trafficRate` = input.decodeNullableSerializableElement(
                        serialDesc,
                        10,
                        Double.serializer(),
                        `trafficRate`,
                    )
                    // Index 10 sets 0x400; a Double that is present with the value 0.0 still sets
                    // it.
                    seen1 = seen1 or 0x400
                }

                11 -> {
                    // Nested elements decode through the serializer of their class. The local
                    // passed as the last argument holds the value from any earlier occurrence of
                    // the key.
                    `quality` = input.decodeNullableSerializableElement(
                        serialDesc,
                        11,
                        ServerQualityDtoSerializer,
                        `quality`,
                    )
                    seen1 = seen1 or 0x800
                }

                12 -> {
                    `capabilities` = input.decodeNullableSerializableElement(
                        serialDesc,
                        12,
                        ServerCapabilitiesDtoSerializer,
                        `capabilities`,
                    )
                    seen1 = seen1 or 0x1000
                }

                13 -> {
                    `config` = input.decodeNullableSerializableElement(
                        serialDesc,
                        13,
                        ServerConfigDtoSerializer,
                        `config`,
                    )
                    seen1 = seen1 or 0x2000
                }

                14 -> {
                    `uuid` = input.decodeNullableSerializableElement(
                        serialDesc,
                        14,
                        String.serializer(),
                        `uuid`,
                    )
                    // Index 14 sets 0x4000, the first of the flat elements after the nested
                    // objects.
                    seen1 = seen1 or 0x4000
                }

                15 -> {
                    `publicKey` = input.decodeNullableSerializableElement(
                        serialDesc,
                        15,
                        String.serializer(),
                        `publicKey`,
                    )
                    seen1 = seen1 or 0x8000
                }

                16 -> {
                    `shortId` = input.decodeNullableSerializableElement(
                        serialDesc,
                        16,
                        String.serializer(),
                        `shortId`,
                    )
                    seen1 = seen1 or 0x10000
                }

                17 -> {
                    `sni` = input.decodeNullableSerializableElement(
                        serialDesc,
                        17,
                        String.serializer(),
                        `sni`,
                    )
                    // Index 17 sets 0x20000; input with only sni and flow gives 0x20000 or 0x80000
                    // = 0xA0000.
                    seen1 = seen1 or 0x20000
                }

                18 -> {
                    `dns` = input.decodeNullableSerializableElement(
                        serialDesc,
                        18,
                        String.serializer(),
                        `dns`,
                    )
                    seen1 = seen1 or 0x40000
                }

                19 -> {
                    `flow` = input.decodeNullableSerializableElement(
                        serialDesc,
                        19,
                        String.serializer(),
                        `flow`,
                    )
                    seen1 = seen1 or 0x80000
                }

                20 -> {
                    `security` = input.decodeNullableSerializableElement(
                        serialDesc,
                        20,
                        String.serializer(),
                        `security`,
                    )
                    seen1 = seen1 or 0x100000
                }

                21 -> {
                    `fingerprint` = input.decodeNullableSerializableElement(
                        serialDesc,
                        21,
                        String.serializer(),
                        `fingerprint`,
                    )
                    seen1 = seen1 or 0x200000
                }

                22 -> {
                    `privateKey` = input.decodeNullableSerializableElement(
                        serialDesc,
                        22,
                        String.serializer(),
                        `privateKey`,
                    )
                    // Index 22 sets 0x400000. Each element adds one bit and each hex digit covers
                    // four elements: indices 20 to 23 give 0x100000, 0x200000, 0x400000 and
                    // 0x800000.
                    seen1 = seen1 or 0x400000
                }

                23 -> {
                    `address` = input.decodeNullableSerializableElement(
                        serialDesc,
                        23,
                        String.serializer(),
                        `address`,
                    )
                    seen1 = seen1 or 0x800000
                }

                24 -> {
                    `presharedKey` = input.decodeNullableSerializableElement(
                        serialDesc,
                        24,
                        String.serializer(),
                        `presharedKey`,
                    )
                    // Index 24 sets 0x1000000 (1 shl 24), the first bit of the mask's top byte.
                    seen1 = seen1 or 0x1000000
                }

                25 -> {
                    `password` = input.decodeNullableSerializableElement(
                        serialDesc,
                        25,
                        String.serializer(),
                        `password`,
                    )
                    seen1 = seen1 or 0x2000000
                }

                26 -> {
                    `insecure` = input.decodeNullableSerializableElement(
                        serialDesc,
                        26,
                        Boolean.serializer(),
                        `insecure`,
                    )
                    // Index 26 sets 0x4000000; for the Boolean insecure, false and null both set
                    // it when the key is present.
                    seen1 = seen1 or 0x4000000
                }

                27 -> {
                    `obfs` = input.decodeNullableSerializableElement(
                        serialDesc,
                        27,
                        String.serializer(),
                        `obfs`,
                    )
                    seen1 = seen1 or 0x8000000
                }

                28 -> {
                    `obfsPassword` = input.decodeNullableSerializableElement(
                        serialDesc,
                        28,
                        String.serializer(),
                        `obfsPassword`,
                    )
                    // Index 28 sets 0x10000000, the highest bit used. Input with all 29 keys ends
                    // with seen1 = 0x1FFFFFFF, that is 2^29 − 1 = 536870911. The Int still has
                    // room for bits 29 and 30 below the sign bit.
                    seen1 = seen1 or 0x10000000
                }

                else -> throw UnknownFieldException(idx)
            }
        }
        // Ends the structure only after DECODE_DONE, once every element in the input has been
        // consumed.
        input.endStructure(serialDesc)
        // The mask goes to the constructor as seen1 next to the 29 values, each passed by name to
        // the parameter for the same property.
        return GroupedServerConfigResponseDto(
            seen1 = seen1,
            serverId = `serverId`,
            name = `name`,
            country = `country`,
            city = `city`,
            host = `host`,
            port = `port`,
            `protocol` = `protocol`,
            status = `status`,
            locked = `locked`,
            tier = `tier`,
            trafficRate = `trafficRate`,
            quality = `quality`,
            capabilities = `capabilities`,
            config = `config`,
            uuid = `uuid`,
            publicKey = `publicKey`,
            shortId = `shortId`,
            sni = `sni`,
            dns = `dns`,
            flow = `flow`,
            security = `security`,
            fingerprint = `fingerprint`,
            privateKey = `privateKey`,
            address = `address`,
            presharedKey = `presharedKey`,
            password = `password`,
            insecure = `insecure`,
            obfs = `obfs`,
            obfsPassword = `obfsPassword`,
        )
    }
}

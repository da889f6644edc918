/*
 * Converts ServerDisplayDto by hand with nine elements, all optional and nullable, so an empty
 * object decodes to a DTO with every field null. Three elements are nested objects, each handed to
 * its own serializer. Deserialize reads elements in any order into locals and then builds the DTO
 * without further checks. Serialize writes an element only when it is non-null or the format asks
 * for defaults, so a format that omits defaults drops null fields. The descriptor's indices tie
 * the two methods together, so all three must change in step.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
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

object ServerDisplayDtoSerializer : KSerializer<ServerDisplayDto> {
    /**
     * Element names here are the wire keys, such as section_key, and their positions are the
     * indices used in both methods below; reordering an entry silently swaps which field each
     * index reads and writes.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.network.ServerDisplayDto") {
        element<Int?>("schema_version", isOptional = true)
        element<String?>("category", isOptional = true)
        element<String?>("infrastructure", isOptional = true)
        element<String?>("access_level", isOptional = true)
        element<String?>("section_key", isOptional = true)
        element<String?>("section_title", isOptional = true)
        // The nested types declared at indices 6 to 8 must stay in step with the serializers
        // passed for those indices in both methods below.
        element<ServerDisplayLocationDto?>("location", isOptional = true)
        element<ServerDisplayNamingDto?>("naming", isOptional = true)
        element<ServerDisplayReliabilityDto?>("reliability", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): ServerDisplayDto = decoder.decodeStructure(descriptor) {
        var schemaVersion: Int? = null
        var category: String? = null
        var infrastructure: String? = null
        var accessLevel: String? = null
        var sectionKey: String? = null
        var sectionTitle: String? = null
        var location: ServerDisplayLocationDto? = null
        var naming: ServerDisplayNamingDto? = null
        var reliability: ServerDisplayReliabilityDto? = null
        // No element is required, so input missing any or all keys still completes this loop,
        // leaving the matching locals null.
        loop@ while (true) {
            when (val i = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                // The current local goes in as the previous value, so a key that appears twice is
                // decoded against what was read first and the later value wins.
                0 -> schemaVersion = decodeNullableSerializableElement(descriptor, 0, Int.serializer().nullable, schemaVersion)
                1 -> category = decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, category)
                2 -> infrastructure = decodeNullableSerializableElement(descriptor, 2, String.serializer().nullable, infrastructure)
                3 -> accessLevel = decodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, accessLevel)
                4 -> sectionKey = decodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, sectionKey)
                5 -> sectionTitle = decodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, sectionTitle)
                // Location and reliability go through their hand-written serializer objects, while
                // naming uses the serializer generated for ServerDisplayNamingDto.
                6 -> location = decodeNullableSerializableElement(descriptor, 6, ServerDisplayLocationDtoSerializer.nullable, location)
                7 -> naming = decodeNullableSerializableElement(descriptor, 7, ServerDisplayNamingDto.serializer().nullable, naming)
                8 -> reliability = decodeNullableSerializableElement(descriptor, 8, ServerDisplayReliabilityDtoSerializer.nullable, reliability)
                else -> throw UnknownFieldException(i)
            }
        }
        // Values are passed through without validation, so an unknown category or access level
        // string is kept as it arrived.
        ServerDisplayDto(
            schemaVersion = schemaVersion,
            category = category,
            infrastructure = infrastructure,
            accessLevel = accessLevel,
            sectionKey = sectionKey,
            sectionTitle = sectionTitle,
            location = location,
            naming = naming,
            reliability = reliability,
        )
    }

    override fun serialize(encoder: Encoder, value: ServerDisplayDto) = encoder.encodeStructure(descriptor) {
        // Under a format that omits defaults, a null schemaVersion makes this condition false and
        // leaves the key out. Decoding that output gives null again, so the round trip keeps the
        // value.
        if (shouldEncodeElementDefault(descriptor, 0) || value.schemaVersion != null) {
            encodeNullableSerializableElement(descriptor, 0, Int.serializer().nullable, value.schemaVersion)
        }
        if (shouldEncodeElementDefault(descriptor, 1) || value.category != null) {
            encodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, value.category)
        }
        if (shouldEncodeElementDefault(descriptor, 2) || value.infrastructure != null) {
            encodeNullableSerializableElement(descriptor, 2, String.serializer().nullable, value.infrastructure)
        }
        if (shouldEncodeElementDefault(descriptor, 3) || value.accessLevel != null) {
            encodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, value.accessLevel)
        }
        if (shouldEncodeElementDefault(descriptor, 4) || value.sectionKey != null) {
            encodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, value.sectionKey)
        }
        if (shouldEncodeElementDefault(descriptor, 5) || value.sectionTitle != null) {
            encodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, value.sectionTitle)
        }
        // A present location is written through the same serializer that decodes it at index 6,
        // keeping the nested wire shape symmetric.
        if (shouldEncodeElementDefault(descriptor, 6) || value.location != null) {
            encodeNullableSerializableElement(descriptor, 6, ServerDisplayLocationDtoSerializer.nullable, value.location)
        }
        if (shouldEncodeElementDefault(descriptor, 7) || value.naming != null) {
            encodeNullableSerializableElement(descriptor, 7, ServerDisplayNamingDto.serializer().nullable, value.naming)
        }
        if (shouldEncodeElementDefault(descriptor, 8) || value.reliability != null) {
            encodeNullableSerializableElement(descriptor, 8, ServerDisplayReliabilityDtoSerializer.nullable, value.reliability)
        }
    }
}

/*
 * Encodes and decodes ServerDisplay as a nine-element structure in which every element is optional
 * and nullable. The descriptor fixes names and indices 0 to 8, childSerializers gives the
 * serializer for each index in the same order, and serialize and deserialize handle those indices
 * one by one. Nested location, naming and reliability values are passed to their own serializers.
 * A null element is omitted on output unless the encoder asks for defaults, and it comes back as
 * null after decoding.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object ServerDisplaySerializer : GeneratedSerializer<ServerDisplay> {
    /**
     * The count 9 must equal the number of addElement calls; indices follow call order, so
     * schemaVersion is 0 and reliability is 8.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.model.ServerDisplay", this, 9).apply {
        addElement("schemaVersion", isOptional = true)
        addElement("category", isOptional = true)
        addElement("infrastructure", isOptional = true)
        addElement("accessLevel", isOptional = true)
        addElement("sectionKey", isOptional = true)
        addElement("sectionTitle", isOptional = true)
        addElement("location", isOptional = true)
        addElement("naming", isOptional = true)
        addElement("reliability", isOptional = true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * Position i here must hold the serializer used for element i in serialize and deserialize;
     * the first six are primitive serializers made nullable and the last three are nested ones.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        ServerDisplayLocationSerializer.nullable,
        ServerDisplayNamingSerializer.nullable,
        ServerDisplayReliabilitySerializer.nullable
    )

    /**
     * For example, a value with only schemaVersion = 2 set, written by an encoder that does not
     * encode defaults, produces a structure holding schemaVersion alone, because each of the other
     * eight checks sees null.
     */
    override fun serialize(encoder: Encoder, value: ServerDisplay) {
        val output = encoder.beginStructure(descriptor)
        // Each block writes its element only when the encoder forces defaults or the property is
        // non-null.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.schemaVersion != null) {
            output.encodeNullableSerializableElement(descriptor, 0, Int.serializer(), value.schemaVersion)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.category != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.category)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.infrastructure != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.infrastructure)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.accessLevel != null) {
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.accessLevel)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.sectionKey != null) {
            output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.sectionKey)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.sectionTitle != null) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.sectionTitle)
        }
        // Nested objects are written through their own serializer as an element inside this
        // structure.
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.location != null) {
            output.encodeNullableSerializableElement(descriptor, 6, ServerDisplayLocationSerializer, value.location)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.naming != null) {
            output.encodeNullableSerializableElement(descriptor, 7, ServerDisplayNamingSerializer, value.naming)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.reliability != null) {
            output.encodeNullableSerializableElement(descriptor, 8, ServerDisplayReliabilitySerializer, value.reliability)
        }
        output.endStructure(descriptor)
    }

    /**
     * Every local starts at null, which is also each element's default, so any key missing from
     * the input leaves its property null.
     */
    override fun deserialize(decoder: Decoder): ServerDisplay {
        val input = decoder.beginStructure(descriptor)
        var schemaVersion: Int? = null
        var category: String? = null
        var infrastructure: String? = null
        var accessLevel: String? = null
        var sectionKey: String? = null
        var sectionTitle: String? = null
        var location: ServerDisplayLocation? = null
        var naming: ServerDisplayNaming? = null
        var reliability: ServerDisplayReliability? = null
        while (true) {
            // Indices arrive in whatever order the format reports them; an input with only
            // category and location sets those two and leaves the other seven null.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                // The current value is passed as the previous-value argument, so the format
                // receives whatever an earlier occurrence of the same key decoded.
                0 -> schemaVersion = input.decodeNullableSerializableElement(descriptor, 0, Int.serializer(), schemaVersion)
                1 -> category = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), category)
                2 -> infrastructure = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), infrastructure)
                3 -> accessLevel = input.decodeNullableSerializableElement(descriptor, 3, String.serializer(), accessLevel)
                4 -> sectionKey = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), sectionKey)
                5 -> sectionTitle = input.decodeNullableSerializableElement(descriptor, 5, String.serializer(), sectionTitle)
                6 -> location = input.decodeNullableSerializableElement(descriptor, 6, ServerDisplayLocationSerializer, location)
                7 -> naming = input.decodeNullableSerializableElement(descriptor, 7, ServerDisplayNamingSerializer, naming)
                8 -> reliability = input.decodeNullableSerializableElement(descriptor, 8, ServerDisplayReliabilitySerializer, reliability)
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure must run after DECODE_DONE and before returning so the format finishes the
        // structure it opened.
        input.endStructure(descriptor)
        // Named arguments bind each local to its property, so reordering the constructor
        // parameters does not mix the fields up.
        return ServerDisplay(
            schemaVersion = schemaVersion,
            category = category,
            infrastructure = infrastructure,
            accessLevel = accessLevel,
            sectionKey = sectionKey,
            sectionTitle = sectionTitle,
            location = location,
            naming = naming,
            reliability = reliability
        )
    }
}

/*
 * Reads and writes ServerDisplayLocation as a structure of five optional, nullable string elements
 * indexed 0 to 4. serialize and deserialize both rely on the index order fixed by the descriptor,
 * so the descriptor, childSerializers and the when branches must be kept in step. A null property
 * is usually left out on output, and an absent element reads back as null.
 */
package app.model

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
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object ServerDisplayLocationSerializer : GeneratedSerializer<ServerDisplayLocation> {
    /**
     * Formats use this serial name rather than the Kotlin package, so renaming it changes the type
     * name formats see.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.ServerDisplayLocation") {
        element("countryCode", String.serializer().nullable.descriptor, isOptional = true)
        element("city", String.serializer().nullable.descriptor, isOptional = true)
        element("cityLocalized", String.serializer().nullable.descriptor, isOptional = true)
        element("precision", String.serializer().nullable.descriptor, isOptional = true)
        element("primaryText", String.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * Lists one nullable String serializer for each of the five elements, in descriptor index
     * order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
    )

    /**
     * ServerDisplayLocation is not generic, so the list is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: ServerDisplayLocation) {
        encoder.encodeStructure(descriptor) {
            // A null property is skipped unless shouldEncodeElementDefault reports that the format
            // encodes defaults. With only city = "Paris" set under default settings, a single
            // element is written.
            if (shouldEncodeElementDefault(descriptor, 0) || value.countryCode != null) {
                encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.countryCode)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.city != null) {
                encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.city)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.cityLocalized != null) {
                encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.cityLocalized)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.precision != null) {
                encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.precision)
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.primaryText != null) {
                encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.primaryText)
            }
        }
    }

    override fun deserialize(decoder: Decoder): ServerDisplayLocation {
        return decoder.decodeStructure(descriptor) {
            // All locals start as null, so any element missing from the input ends up null in the
            // result.
            var countryCode: String? = null
            var city: String? = null
            var cityLocalized: String? = null
            var precision: String? = null
            var primaryText: String? = null

            // The decoder hands back indices in input order until DECODE_DONE. An index outside 0
            // to 4 throws UnknownFieldException instead of being ignored here.
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> countryCode = decodeNullableSerializableElement(descriptor, 0, String.serializer())
                    1 -> city = decodeNullableSerializableElement(descriptor, 1, String.serializer())
                    2 -> cityLocalized = decodeNullableSerializableElement(descriptor, 2, String.serializer())
                    3 -> precision = decodeNullableSerializableElement(descriptor, 3, String.serializer())
                    4 -> primaryText = decodeNullableSerializableElement(descriptor, 4, String.serializer())
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }

            // The instance is built after the loop ends, so a repeated element keeps the last
            // value decoded.
            ServerDisplayLocation(
                countryCode = countryCode,
                city = city,
                cityLocalized = cityLocalized,
                precision = precision,
                primaryText = primaryText,
            )
        }
    }
}

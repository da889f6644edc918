/*
 * Converts ServerDisplayLocationDto to and from a structure of five nullable strings named
 * country_code, city, city_localized, precision and primary_text. deserialize loops over the
 * elements the decoder reports, keeps the latest value for each one and builds the DTO from those
 * values. serialize writes back only non-null fields, unless the format asks for defaults. Each
 * field's index must line up across descriptor, childSerializers and both methods, because
 * elements are matched by position.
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
object ServerDisplayLocationDtoSerializer : GeneratedSerializer<ServerDisplayLocationDto> {
    /**
     * Each addElement call takes the next index, from 0 to 4 in this order. The flag true marks
     * the key optional, so a missing key does not fail decoding.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.ServerDisplayLocationDto", this, 5).apply {
        addElement("country_code", true)
        addElement("city", true)
        addElement("city_localized", true)
        addElement("precision", true)
        addElement("primary_text", true)
    }

    /**
     * Holds five entries, one per element in descriptor order, each built from the same String
     * serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(app.main.O2_2.c(stringSerializer), app.main.O2_2.c(stringSerializer), app.main.O2_2.c(stringSerializer), app.main.O2_2.c(stringSerializer), app.main.O2_2.c(stringSerializer))
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return j7.U_2.b
    }

    override fun deserialize(decoder: Decoder): ServerDisplayLocationDto {
        val generatedDescriptor = descriptor
        val beginStructure = decoder.beginStructure(generatedDescriptor)
        var countryCode: String? = null
        var city: String? = null
        var cityLocalized: String? = null
        var precision: String? = null
        var primaryText: String? = null
        // Tracks which elements arrived, with bit n for element n. For example, city plus
        // precision gives 2 or 8 = 10. The mask is not used when the DTO is built.
        var index = 0
        var reading = true
        while (reading) {
            // A result of -1 ends the loop. Any index above 4 raises UnknownFieldException instead
            // of being skipped.
            when (val readElement = beginStructure.decodeElementIndex(generatedDescriptor)) {
                -1 -> reading = false
                0 -> {
                    countryCode = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 0, String.serializer(), countryCode)
                    index = 1 or index
                }
                1 -> {
                    city = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 1, String.serializer(), city)
                    index = 2 or index
                }
                2 -> {
                    cityLocalized = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 2, String.serializer(), cityLocalized)
                    index = 4 or index
                }
                3 -> {
                    precision = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 3, String.serializer(), precision)
                    index = 8 or index
                }
                4 -> {
                    primaryText = beginStructure.decodeNullableSerializableElement(generatedDescriptor, 4, String.serializer(), primaryText)
                    index = 16 or index
                }
                else -> throw UnknownFieldException(readElement)
            }
        }
        // Runs after the loop so the decoder can finish and close the object.
        beginStructure.endStructure(generatedDescriptor)
        // Only the values are handed over, and an absent key arrives as null.
        return ServerDisplayLocationDto(countryCode, city, cityLocalized, precision, primaryText)
    }

    /**
     * A field is written when it is non-null, or when the format asks for defaults even if it is
     * null. Otherwise its key is left out of the output.
     */
    override fun serialize(encoder: Encoder, value: ServerDisplayLocationDto) {
        val generatedDescriptor = descriptor
        val beginStructure = encoder.beginStructure(generatedDescriptor)
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 0) || value.countryCode != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 0, String.serializer(), value.countryCode)
        }
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 1) || value.city != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 1, String.serializer(), value.city)
        }
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 2) || value.cityLocalized != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 2, String.serializer(), value.cityLocalized)
        }
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 3) || value.precision != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 3, String.serializer(), value.precision)
        }
        if (beginStructure.shouldEncodeElementDefault(generatedDescriptor, 4) || value.primaryText != null) {
            beginStructure.encodeNullableSerializableElement(generatedDescriptor, 4, String.serializer(), value.primaryText)
        }
        beginStructure.endStructure(generatedDescriptor)
    }
}

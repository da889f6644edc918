/*
 * Converts CommunicationPreferencesChange to and from any kotlinx.serialization format as a
 * structure of four optional, nullable fields: three Boolean flags and a locale String. The
 * descriptor fixes each field's name and index. The descriptor, childSerializers, the decode
 * branches, the encode blocks and the constructor call all rely on the same index order, 0 to 3.
 * Decoding takes elements in whatever order the format yields them and leaves absent ones null.
 * Encoding writes only non-null fields, unless the format asks for defaults.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object CommunicationPreferencesChangeSerializer : GeneratedSerializer<CommunicationPreferencesChange> {
    /**
     * The element count 4 must equal the number of addElement calls. isOptional lets input omit
     * any field without a missing-field error, which deserialize relies on by starting every value
     * at null.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.model.CommunicationPreferencesChange", this, 4).also {
        it.addElement("inAppGrowthEnabled", isOptional = true)
        it.addElement("pushGrowthEnabled", isOptional = true)
        it.addElement("emailGrowthEnabled", isOptional = true)
        it.addElement("locale", isOptional = true)
    }

    /**
     * Gives one serializer per element, in index order. All are nullable, matching the nullable
     * values passed to the constructor.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Boolean.serializer().nullable, Boolean.serializer().nullable, Boolean.serializer().nullable, String.serializer().nullable)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    override fun deserialize(decoder: Decoder): CommunicationPreferencesChange {
        val serialDesc = descriptor
        var composite = decoder.beginStructure(serialDesc)
        var flag = true
        var index = 0
        var bl: Boolean?
        var bl2: Boolean?
        var bl3: Boolean?
        var string: String? = null
        bl = null
        bl2 = null
        bl3 = null
        // Loops until decodeElementIndex returns -1, the library's end-of-structure marker. If the
        // format reports a key twice, the later value replaces the earlier one. An index outside 0
        // to 3 throws UnknownFieldException.
        while (flag) {
            when (val elementIndex = composite.decodeElementIndex(serialDesc)) {
                -1 -> flag = false
                0 -> {
                    bl = (composite.decodeNullableSerializableElement(serialDesc, 0, deserializer = Boolean.serializer(), previousValue = bl) as Boolean?)
                    index = index or 1
                }
                1 -> {
                    bl2 = (composite.decodeNullableSerializableElement(serialDesc, 1, deserializer = Boolean.serializer(), previousValue = bl2) as Boolean?)
                    index = index or 2
                }
                2 -> {
                    bl3 = (composite.decodeNullableSerializableElement(serialDesc, 2, deserializer = Boolean.serializer(), previousValue = bl3) as Boolean?)
                    index = index or 4
                }
                3 -> {
                    string = (composite.decodeNullableSerializableElement(serialDesc, 3, deserializer = String.serializer(), previousValue = string) as String?)
                    index = index or 8
                }
                else -> throw UnknownFieldException(elementIndex)
            }
        }
        composite.endStructure(serialDesc)
        // Positional arguments must follow descriptor order. An absent field and an explicit null
        // both arrive here as null.
        return CommunicationPreferencesChange(bl, bl2, bl3, string)
    }

    override fun serialize(encoder: Encoder, value: CommunicationPreferencesChange) {
        val serialDesc = descriptor
        val composite = encoder.beginStructure(serialDesc)
        // Each field is written when it is non-null, or when the format's default setting (such as
        // Json encodeDefaults) says to write defaults. With default Json settings, a value with
        // only pushGrowthEnabled = false encodes as that single key.
        if (composite.shouldEncodeElementDefault(serialDesc, 0) || value.inAppGrowthEnabled != null) {
            composite.encodeNullableSerializableElement(serialDesc, 0, Boolean.serializer(), value.inAppGrowthEnabled)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 1) || value.pushGrowthEnabled != null) {
            composite.encodeNullableSerializableElement(serialDesc, 1, Boolean.serializer(), value.pushGrowthEnabled)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 2) || value.emailGrowthEnabled != null) {
            composite.encodeNullableSerializableElement(serialDesc, 2, Boolean.serializer(), value.emailGrowthEnabled)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 3) || value.locale != null) {
            composite.encodeNullableSerializableElement(serialDesc, 3, String.serializer(), value.locale)
        }

        composite.endStructure(serialDesc)
    }
}

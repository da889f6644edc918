/*
 * Converts CommunicationPreferences to and from a six-field structure by hand. The descriptor
 * fixes each field's name and its index from 0 to 5, and deserialize, serialize and
 * childSerializers all rely on those indices, so the three must be kept in the same order.
 * Decoding starts from default values and overwrites only the fields found in the input. Encoding
 * leaves out any field that still equals its default unless the format asks for defaults.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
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

/**
 * The opt-ins are required because GeneratedSerializer and PluginGeneratedSerialDescriptor are
 * internal or experimental serialization APIs.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object CommunicationPreferencesSerializer : GeneratedSerializer<CommunicationPreferences> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.model.CommunicationPreferences", this, 6).apply {
            addElement("preferenceVersion", isOptional = true)
            addElement("locale", isOptional = true)
            addElement("inAppGrowthEnabled", isOptional = true)
            addElement("pushGrowthEnabled", isOptional = true)
            addElement("emailGrowthEnabled", isOptional = true)
            addElement("emailUnsubscribedAt", isOptional = true)
        }

    /**
     * Entries follow the descriptor's index order, with the three flags non-nullable and the other
     * fields nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Long.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer(),
            Boolean.serializer(),
            Boolean.serializer(),
            String.serializer().nullable,
        )
    }

    override fun deserialize(decoder: Decoder): CommunicationPreferences {
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        // Fields absent from the input keep these defaults.
        var preferenceVersion: Long? = null
        var locale: String? = null
        // The two growth flags default to true and the email flag defaults to false, and serialize
        // mirrors this when it decides what to omit.
        var inAppGrowthEnabled = true
        var pushGrowthEnabled = true
        var emailGrowthEnabled = false
        var emailUnsubscribedAt: String? = null
        var done = false
        // Elements can arrive in any order, and decodeElementIndex returns -1 once the structure
        // is finished.
        while (!done) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                -1 -> done = true
                0 -> {
                    // The current value is passed in as the previous one, and a repeated key
                    // replaces the earlier value.
                    preferenceVersion =
                        composite.decodeNullableSerializableElement(descriptor, 0, Long.serializer(), preferenceVersion)
                }

                1 -> {
                    locale = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), locale)
                }

                2 -> {
                    inAppGrowthEnabled = composite.decodeBooleanElement(descriptor, 2)
                }

                3 -> {
                    pushGrowthEnabled = composite.decodeBooleanElement(descriptor, 3)
                }

                4 -> {
                    emailGrowthEnabled = composite.decodeBooleanElement(descriptor, 4)
                }

                5 -> {
                    emailUnsubscribedAt =
                        composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), emailUnsubscribedAt)
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // The structure is closed before the result is built, so a format error at the end still
        // prevents a half-read object from being returned.
        composite.endStructure(descriptor)
        return CommunicationPreferences(
            preferenceVersion, locale, inAppGrowthEnabled, pushGrowthEnabled,
            emailGrowthEnabled, emailUnsubscribedAt,
        )
    }

    override fun serialize(encoder: Encoder, value: CommunicationPreferences) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        // A null version is skipped unless defaults are requested, so it is omitted rather than
        // written out as null.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.preferenceVersion != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, Long.serializer(), value.preferenceVersion)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.locale != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.locale)
        }
        // The test is inverted because the default is true, so with inAppGrowthEnabled=false the
        // key is written and with true it is omitted.
        if (composite.shouldEncodeElementDefault(descriptor, 2) || !value.inAppGrowthEnabled) {
            composite.encodeBooleanElement(descriptor, 2, value.inAppGrowthEnabled)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 3) || !value.pushGrowthEnabled) {
            composite.encodeBooleanElement(descriptor, 3, value.pushGrowthEnabled)
        }
        // Unlike the flags above, this one defaults to false, so the key is written only when it
        // is true.
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.emailGrowthEnabled) {
            composite.encodeBooleanElement(descriptor, 4, value.emailGrowthEnabled)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.emailUnsubscribedAt != null) {
            composite.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.emailUnsubscribedAt)
        }
        composite.endStructure(descriptor)
    }

    /**
     * CommunicationPreferences takes no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

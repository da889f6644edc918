/*
 * Converts CommunicationPreferencesUpdateRequestDto to and from serialized form as an object of
 * five optional, nullable elements with snake_case keys. The descriptor fixes each element's
 * index. childSerializers, the decode branches, the encode calls and the constructor call all rely
 * on that same index order. Decoding starts every field at null and fills only the keys that are
 * present. Encoding passes a field to the encoder when it is non-null or when the format asks for
 * defaults. Both directions open with beginStructure and close with endStructure on the same
 * descriptor.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
internal object CommunicationPreferencesUpdateRequestDtoSerializer : GeneratedSerializer<CommunicationPreferencesUpdateRequestDto> {
    /**
     * Index order here is the contract: 0 preference_version, 1 locale, 2 to 4 the three growth
     * flags. Reordering needs the same change in every method below.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.network.CommunicationPreferencesUpdateRequestDto") {
            element<Long?>("preference_version", isOptional = true)
            element<String?>("locale", isOptional = true)
            element<Boolean?>("in_app_growth_enabled", isOptional = true)
            element<Boolean?>("push_growth_enabled", isOptional = true)
            element<Boolean?>("email_growth_enabled", isOptional = true)
        }
    /**
     * Element serializers in descriptor index order, each wrapped as nullable to match the Long?,
     * String? and Boolean? elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf(Long.serializer().nullable, String.serializer().nullable, Boolean.serializer().nullable, Boolean.serializer().nullable, Boolean.serializer().nullable)
        }
    override fun deserialize(decoder: Decoder): CommunicationPreferencesUpdateRequestDto {
            val descriptor = descriptor
            val composite = decoder.beginStructure(descriptor)
            var preferenceVersion: Long? = null
            var locale: String? = null
            var inAppEnabled: Boolean? = null
            var pushEnabled: Boolean? = null
            var emailEnabled: Boolean? = null
            // Loop flag where true means keep reading; index -1 ends the object and sets it false.
            var done = true
            while (done) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    -1 -> done = false
                    // A repeated key is decoded again, and the later value replaces the earlier
                    // one.
                    0 -> preferenceVersion = composite.decodeNullableSerializableElement(descriptor, 0, Long.serializer(), preferenceVersion)
                    1 -> locale = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), locale)
                    2 -> inAppEnabled = composite.decodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), inAppEnabled)
                    3 -> pushEnabled = composite.decodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), pushEnabled)
                    4 -> emailEnabled = composite.decodeNullableSerializableElement(descriptor, 4, Boolean.serializer(), emailEnabled)
                    else -> throw UnknownFieldException(index)
                }
            }
            composite.endStructure(descriptor)
            // Arguments are positional, so the in-app, push and email locals must stay in the
            // constructor's parameter order.
            return CommunicationPreferencesUpdateRequestDto(preferenceVersion, locale, inAppEnabled, pushEnabled, emailEnabled)
        }
    override fun serialize(encoder: Encoder, value: CommunicationPreferencesUpdateRequestDto) {
            val descriptor = descriptor
            val composite = encoder.beginStructure(descriptor)
            // Example: with only locale set and a format that does not encode defaults, only the
            // locale element reaches the encoder and every null field is left out.
            if (composite.shouldEncodeElementDefault(descriptor, 0) || value.preferenceVersion != null) composite.encodeNullableSerializableElement(descriptor, 0, Long.serializer(), value.preferenceVersion)
            if (composite.shouldEncodeElementDefault(descriptor, 1) || value.locale != null) composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.locale)
            if (composite.shouldEncodeElementDefault(descriptor, 2) || value.inAppGrowthEnabled != null) composite.encodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), value.inAppGrowthEnabled)
            if (composite.shouldEncodeElementDefault(descriptor, 3) || value.pushGrowthEnabled != null) composite.encodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), value.pushGrowthEnabled)
            if (composite.shouldEncodeElementDefault(descriptor, 4) || value.emailGrowthEnabled != null) composite.encodeNullableSerializableElement(descriptor, 4, Boolean.serializer(), value.emailGrowthEnabled)
            composite.endStructure(descriptor)
        }
}

/*
 * Serializes RoutingProfile as three optional elements: a mode and a rule list, whose serializers
 * are slots 0 and 2 of RoutingProfile.serializers(), plus a nullable template id. Missing elements
 * decode to GLOBAL, null and an empty list. Encoding skips any element equal to one of those
 * defaults unless the format requests defaults, so skipped values come back the same. The id goes
 * through the nullable String serializer, so an explicit null and an absent key both end up as
 * null.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

object RoutingProfileSerializer : GeneratedSerializer<RoutingProfile> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.RoutingProfile") {
        element("mode", RoutingProfile.serializers()[0].descriptor, isOptional = true)
        // The nullable descriptor lets a format carry an explicit null for this element.
        element("selectedTemplateId", String.serializer().nullable.descriptor, isOptional = true)
        element("userRules", RoutingProfile.serializers()[2].descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        RoutingProfile.serializers()[0],
        String.serializer().nullable,
        RoutingProfile.serializers()[2]
    )

    override fun deserialize(decoder: Decoder): RoutingProfile {
        val desc = descriptor
        val dec = decoder.beginStructure(desc)
        val s = RoutingProfile.serializers()
        // Starts as null so an unread mode can fall back to GLOBAL when the profile is built.
        var mode: RoutingMode? = null
        var selectedTemplateId: String? = null
        var userRules: List<RoutingRule>? = null
        var seenMask = 0
        var done = true
        while (done) {
            when (val idx = dec.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> done = false
                0 -> { mode = dec.decodeSerializableElement(desc, 0, s[0], mode); seenMask = seenMask or 0x1 }
                // The nullable element decoder accepts a null in the input, so a present null
                // still sets bit 0x2 and leaves selectedTemplateId null.
                1 -> { selectedTemplateId = dec.decodeNullableSerializableElement(desc, 1, String.serializer(), selectedTemplateId); seenMask = seenMask or 0x2 }
                2 -> { userRules = dec.decodeSerializableElement(desc, 2, s[2], userRules); seenMask = seenMask or 0x4 }
                else -> throw SerializationException("An unknown field for index $idx")
            }
        }
        dec.endStructure(desc)
        // The fields follow in element order; a field never read takes the class default.
        return app.model.RoutingProfile(mode ?: RoutingMode.GLOBAL, selectedTemplateId, userRules ?: emptyList())
    }

    override fun serialize(encoder: Encoder, value: RoutingProfile) {
        val desc = descriptor
        val enc = encoder.beginStructure(desc)
        val s = RoutingProfile.serializers()
        // Default values are written only when the format asks for them
        if (enc.shouldEncodeElementDefault(desc, 0) || value.mode != RoutingMode.GLOBAL) {
            // Written whenever mode is not GLOBAL; GLOBAL is dropped unless defaults are
            // requested, and decoding turns an absent mode back into GLOBAL.
            enc.encodeSerializableElement(desc, 0, s[0], value.mode)
        }
        if (enc.shouldEncodeElementDefault(desc, 1) || value.selectedTemplateId != null) {
            // A null id equals the default and is skipped the same way; when written, the nullable
            // encoder accepts the null.
            enc.encodeNullableSerializableElement(desc, 1, String.serializer(), value.selectedTemplateId)
        }
        // List equality compares contents, not element type, so an empty rule list equals
        // emptyList<String>() and is skipped unless the format asks for defaults.
        if (enc.shouldEncodeElementDefault(desc, 2) || value.userRules != emptyList<String>()) {
            enc.encodeSerializableElement(desc, 2, s[2], value.userRules)
        }
        enc.endStructure(desc)
    }

    override fun typeParametersSerializers() = emptyArray<kotlinx.serialization.KSerializer<*>>()
}

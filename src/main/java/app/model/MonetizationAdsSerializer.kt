/*
 * Serializes MonetizationAds as three optional elements: two booleans and a domain list whose
 * serializer is slot 2 of MonetizationAds.serializers(). Decoding fills any missing element with
 * false or an empty list, so an empty object decodes to all defaults. Encoding omits an element
 * equal to that default unless the encoder's shouldEncodeElementDefault asks for it, so omitted
 * values come back unchanged on decode.
 */
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

object MonetizationAdsSerializer : GeneratedSerializer<MonetizationAds> {
    /**
     * All three elements are optional, matching the fallbacks that deserialize applies when a key
     * is absent.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.MonetizationAds") {
        element("interstitialEnabled", Boolean.serializer().descriptor, isOptional = true)
        element("appOpenEnabled", Boolean.serializer().descriptor, isOptional = true)
        element("directDomains", MonetizationAds.serializers()[2].descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Boolean.serializer(),
        Boolean.serializer(),
        MonetizationAds.serializers()[2]
    )

    override fun deserialize(decoder: Decoder): MonetizationAds {
        val desc = descriptor
        val dec = decoder.beginStructure(desc)
        val s = MonetizationAds.serializers()
        // These starting values are the defaults; an element absent from input keeps them.
        var interstitialEnabled = false
        var appOpenEnabled = false
        var directDomains: List<String>? = null
        var seenMask = 0
        var done = true
        while (done) {
            when (val idx = dec.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> done = false
                0 -> { interstitialEnabled = dec.decodeBooleanElement(desc, 0); seenMask = seenMask or 0x1 }
                1 -> { appOpenEnabled = dec.decodeBooleanElement(desc, 1); seenMask = seenMask or 0x2 }
                2 -> { directDomains = dec.decodeSerializableElement(desc, 2, s[2], directDomains); seenMask = seenMask or 0x4 }
                else -> throw SerializationException("An unknown field for index $idx")
            }
        }
        dec.endStructure(desc)
        // A missing domain list becomes emptyList(); e.g. input with only appOpenEnabled set to
        // true yields false, true and an empty list.
        return app.model.MonetizationAds(interstitialEnabled, appOpenEnabled, directDomains ?: emptyList())
    }

    override fun serialize(encoder: Encoder, value: MonetizationAds) {
        val desc = descriptor
        val enc = encoder.beginStructure(desc)
        // Default values are written only when the format asks for them
        if (enc.shouldEncodeElementDefault(desc, 0) || value.interstitialEnabled) {
            // Reached when the flag is true or defaults are requested; a false flag under a format
            // that skips defaults is left out, and decoding restores false.
            enc.encodeBooleanElement(desc, 0, value.interstitialEnabled)
        }
        if (enc.shouldEncodeElementDefault(desc, 1) || value.appOpenEnabled) {
            enc.encodeBooleanElement(desc, 1, value.appOpenEnabled)
        }
        // List equality compares contents, so any empty domain list counts as the default and is
        // omitted unless the format asks for defaults.
        if (enc.shouldEncodeElementDefault(desc, 2) || value.directDomains != emptyList<String>()) {
            enc.encodeSerializableElement(desc, 2, MonetizationAds.serializers()[2], value.directDomains)
        }
        enc.endStructure(desc)
    }

    override fun typeParametersSerializers() = emptyArray<kotlinx.serialization.KSerializer<*>>()
}

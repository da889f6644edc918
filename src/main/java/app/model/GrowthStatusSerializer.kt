/*
 * Converts GrowthStatus to and from a structured format by hand, using seven optional elements
 * addressed by index 0 to 6. serialize writes an element only when its value differs from its
 * default, or when the format asks for defaults to be written. deserialize takes elements in
 * whatever order the decoder reports them and rebuilds the object. The descriptor's element order,
 * the indexes in the encode calls and the decode branches must all agree; changing one without the
 * others moves values into the wrong fields.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@OptIn(ExperimentalSerializationApi::class)
object GrowthStatusSerializer : KSerializer<GrowthStatus> {
    /**
     * Each element's index is its position in this builder, and encode and decode refer to
     * elements only by that index.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.elteto.core.model.GrowthStatus") {
            element("campaignVersion", String.serializer().nullable.descriptor, isOptional = true)
            element("conversion", GrowthConversion.serializer().nullable.descriptor, isOptional = true)
            element("referral", GrowthReferral.serializer().nullable.descriptor, isOptional = true)
            element("reactivation", GrowthReactivation.serializer().nullable.descriptor, isOptional = true)
            element("recommendedAction", String.serializer().nullable.descriptor, isOptional = true)
            element("trafficState", TrafficStateSnapshot.serializer().nullable.descriptor, isOptional = true)
            // Unlike the other elements, networkAccess is not nullable. Its default is an empty
            // NetworkAccess() rather than null.
            element("networkAccess", NetworkAccess.serializer().descriptor, isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: GrowthStatus) {
        encoder.encodeStructure(descriptor) {
            // shouldEncodeElementDefault lets the format decide whether default-valued elements
            // are written. When it returns false, a null field is left out entirely instead of
            // being written as null.
            if (shouldEncodeElementDefault(descriptor, 0) || value.campaignVersion != null) {
                encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.campaignVersion)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.conversion != null) {
                encodeNullableSerializableElement(descriptor, 1, GrowthConversion.serializer(), value.conversion)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.referral != null) {
                encodeNullableSerializableElement(descriptor, 2, GrowthReferral.serializer(), value.referral)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.reactivation != null) {
                encodeNullableSerializableElement(descriptor, 3, GrowthReactivation.serializer(), value.reactivation)
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.recommendedAction != null) {
                encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.recommendedAction)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || value.trafficState != null) {
                encodeNullableSerializableElement(descriptor, 5, TrafficStateSnapshot.serializer(), value.trafficState)
            }
            // The value is compared by equality against a fresh NetworkAccess(). A value equal to
            // that default is skipped unless the format encodes defaults.
            if (shouldEncodeElementDefault(descriptor, 6) || value.networkAccess != NetworkAccess()) {
                encodeSerializableElement(descriptor, 6, NetworkAccess.serializer(), value.networkAccess)
            }
        }
    }

    override fun deserialize(decoder: Decoder): GrowthStatus =
        decoder.decodeStructure(descriptor) {
            // Each local starts as null, so an element missing from the input leaves its field
            // null. The value read so far is passed to each decode call as the previous value.
            var campaignVersion: String? = null
            var conversion: GrowthConversion? = null
            var referral: GrowthReferral? = null
            var reactivation: GrowthReactivation? = null
            var recommendedAction: String? = null
            var trafficState: TrafficStateSnapshot? = null
            var networkAccess: NetworkAccess? = null
            // The loop repeats until the decoder returns DECODE_DONE. Elements may arrive in any
            // order or not at all. An index other than DONE or 0 to 6 throws
            // SerializationException.
            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> campaignVersion = decodeNullableSerializableElement(descriptor, 0, String.serializer(), campaignVersion)
                    1 -> conversion = decodeNullableSerializableElement(descriptor, 1, GrowthConversion.serializer(), conversion)
                    2 -> referral = decodeNullableSerializableElement(descriptor, 2, GrowthReferral.serializer(), referral)
                    3 -> reactivation = decodeNullableSerializableElement(descriptor, 3, GrowthReactivation.serializer(), reactivation)
                    4 -> recommendedAction = decodeNullableSerializableElement(descriptor, 4, String.serializer(), recommendedAction)
                    5 -> trafficState = decodeNullableSerializableElement(descriptor, 5, TrafficStateSnapshot.serializer(), trafficState)
                    6 -> networkAccess = decodeSerializableElement(descriptor, 6, NetworkAccess.serializer(), networkAccess)
                    else -> throw SerializationException("Unknown index $index")
                }
            }
            // A missing networkAccess falls back to NetworkAccess(), which matches the default
            // that serialize skips. For example, empty input gives all nulls and an empty
            // NetworkAccess.
            GrowthStatus(
                campaignVersion = campaignVersion,
                conversion = conversion,
                referral = referral,
                reactivation = reactivation,
                recommendedAction = recommendedAction,
                trafficState = trafficState,
                networkAccess = networkAccess ?: NetworkAccess(),
            )
        }
}

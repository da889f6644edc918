/*
 * Converts TrafficState to and from a ten-element structure keyed by snake_case names. The
 * descriptor fixes each element's index and optionality, and childSerializers lists a serializer
 * per element in that same order. serialize and deserialize address elements by those same
 * indices, so all four must change together. Encoding always writes traffic_used and writes each
 * other element only when it is non-null or the encoder asks for defaults. Decoding records the
 * indices it reads in a bitmask and rejects input that lacks traffic_used.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object TrafficStateDtoSerializer : GeneratedSerializer<TrafficState> {
    /**
     * Ten elements in fixed index order; the boolean passed to addElement marks an element
     * optional, and only index 0 is required.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.TrafficStateDto", this, 10).apply {
            // Index 0 pairs with bit value 1 in deserialize's mask and with the non-null
            // trafficUsed.
            addElement("traffic_used", false)
            addElement("traffic_limit", true)
            addElement("traffic_remaining", true)
            addElement("is_exhausted", true)
            addElement("is_unlimited", true)
            addElement("quota_cycle_id", true)
            addElement("state_version", true)
            addElement("updated_at", true)
            // Indices 8 and 9 are nested objects handled by their own serializers, matching the
            // last two entries of childSerializers.
            addElement("rewarded_ad", true)
            addElement("network_access", true)
        }

    /**
     * Entries follow descriptor index order. Every entry is wrapped as nullable except
     * traffic_used, which is a plain Long serializer to match its required, non-null element.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val longSerializer = Long.serializer()
        val trafficLimitSerializer = longSerializer.nullable
        val trafficRemainingSerializer = longSerializer.nullable
        val booleanSerializer = Boolean.serializer()
        val isExhaustedSerializer = booleanSerializer.nullable
        val isUnlimitedSerializer = booleanSerializer.nullable
        val stringSerializer = String.serializer()
        return arrayOf(
            longSerializer,
            trafficLimitSerializer,
            trafficRemainingSerializer,
            isExhaustedSerializer,
            isUnlimitedSerializer,
            stringSerializer.nullable,
            longSerializer.nullable,
            stringSerializer.nullable,
            RewardedAdInfoDtoSerializer.nullable,
            NetworkAccessDtoSerializer.nullable,
        )
    }

    /**
     * Writes elements in index order, so output keys appear in descriptor order whatever order the
     * properties were set in.
     */
    override fun serialize(encoder: Encoder, value: TrafficState) {
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        // trafficUsed can never be null, so it is written with no default check.
        output.encodeLongElement(descriptor, 0, value.trafficUsed)
        // Null is the default here and for every later element, so the element is omitted unless
        // the encoder reports that defaults must be written. For example, a trafficLimit of 5000
        // is always written, while a null one is usually left out.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.trafficLimit != null) {
            output.encodeNullableSerializableElement(descriptor, 1, Long.serializer(), value.trafficLimit)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.trafficRemaining != null) {
            output.encodeNullableSerializableElement(descriptor, 2, Long.serializer(), value.trafficRemaining)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.isExhausted != null) {
            output.encodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), value.isExhausted)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.isUnlimited != null) {
            output.encodeNullableSerializableElement(descriptor, 4, Boolean.serializer(), value.isUnlimited)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.quotaCycleId != null) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.quotaCycleId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.stateVersion != null) {
            output.encodeNullableSerializableElement(descriptor, 6, Long.serializer(), value.stateVersion)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.updatedAt != null) {
            output.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.updatedAt)
        }
        // Nested values go through their own serializers. When defaults are requested, a null
        // rewardedAd is still written, as an explicit null.
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.rewardedAd != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                8,
                RewardedAdInfoDtoSerializer,
                value.rewardedAd,
            )
        }
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.networkAccess != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                9,
                NetworkAccessDtoSerializer,
                value.networkAccess,
            )
        }
        // endStructure must follow the last element so the encoder can close the object.
        output.endStructure(descriptor)
    }

    /**
     * Reads elements in whatever order the input supplies them. Each local starts at the value a
     * missing element should end up with.
     */
    override fun deserialize(decoder: Decoder): TrafficState {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        // This 0 is only a placeholder. If traffic_used never arrives, the check after the loop
        // throws instead of returning 0.
        var trafficUsed = 0L
        var trafficLimit: Long? = null
        var trafficRemaining: Long? = null
        var isExhausted: Boolean? = null
        var isUnlimited: Boolean? = null
        var quotaCycleId: String? = null
        var stateVersion: Long? = null
        var updatedAt: String? = null
        var rewardedAd: RewardedAdInfoDto? = null
        var networkAccess: NetworkAccessDto? = null
        // Bit n is set once element n has been read.
        var seenElements = 0
        // The loop stops only on DECODE_DONE; every other index either fills one local or throws.
        var reading = true
        while (reading) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> reading = false
                0 -> {
                    trafficUsed = input.decodeLongElement(descriptor, 0)
                    // Each index sets the bit worth 2 to that power: index 0 sets 1, index 5 sets
                    // 32 and index 9 sets 512.
                    seenElements = seenElements or 1
                }
                1 -> {
                    // A duplicate traffic_limit key decodes again, and the later value replaces
                    // the earlier one.
                    trafficLimit = input.decodeNullableSerializableElement(
                        descriptor, 1, Long.serializer(), trafficLimit,
                    )
                    seenElements = seenElements or 2
                }
                2 -> {
                    trafficRemaining = input.decodeNullableSerializableElement(
                        descriptor, 2, Long.serializer(), trafficRemaining,
                    )
                    seenElements = seenElements or 4
                }
                3 -> {
                    isExhausted = input.decodeNullableSerializableElement(
                        descriptor, 3, Boolean.serializer(), isExhausted,
                    )
                    seenElements = seenElements or 8
                }
                4 -> {
                    isUnlimited = input.decodeNullableSerializableElement(
                        descriptor, 4, Boolean.serializer(), isUnlimited,
                    )
                    seenElements = seenElements or 16
                }
                5 -> {
                    quotaCycleId = input.decodeNullableSerializableElement(
                        descriptor, 5, String.serializer(), quotaCycleId,
                    )
                    seenElements = seenElements or 32
                }
                6 -> {
                    stateVersion = input.decodeNullableSerializableElement(
                        descriptor, 6, Long.serializer(), stateVersion,
                    )
                    seenElements = seenElements or 64
                }
                7 -> {
                    updatedAt = input.decodeNullableSerializableElement(
                        descriptor, 7, String.serializer(), updatedAt,
                    )
                    seenElements = seenElements or 128
                }
                8 -> {
                    // A JSON null here leaves rewardedAd null; only a present object is decoded by
                    // the nested serializer.
                    rewardedAd = input.decodeNullableSerializableElement(
                        descriptor,
                        8,
                        RewardedAdInfoDtoSerializer,
                        rewardedAd,
                    )
                    seenElements = seenElements or 256
                }
                9 -> {
                    networkAccess = input.decodeNullableSerializableElement(
                        descriptor,
                        9,
                        NetworkAccessDtoSerializer,
                        networkAccess,
                    )
                    seenElements = seenElements or 512
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // The structure is closed before the required-field check, so a missing traffic_used is
        // reported only after the whole object has been consumed.
        input.endStructure(descriptor)
        // traffic_used is the only required element.
        if ((seenElements and 1) != 1) {
            // The mask and the required mask 1 let the exception name what is missing. For
            // example, input holding only traffic_limit leaves mask 2, and 2 and 1 is 0, so this
            // throws.
            throwMissingFieldException(seenElements, 1, descriptor)
        }
        // Values are passed by position in descriptor index order. Swapping same-typed parameters
        // such as isExhausted and isUnlimited in TrafficState's constructor would swap them
        // silently here.
        return TrafficState(
            trafficUsed,
            trafficLimit,
            trafficRemaining,
            isExhausted,
            isUnlimited,
            quotaCycleId,
            stateVersion,
            updatedAt,
            rewardedAd,
            networkAccess,
        )
    }

    /**
     * TrafficState has no type parameters, so there are no parameter serializers to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

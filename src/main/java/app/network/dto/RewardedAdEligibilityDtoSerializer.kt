/*
 * Converts RewardedAdEligibilityDto to and from a structured format through kotlinx.serialization.
 * The descriptor lists fifteen keys of which only eligible is required, and its index order ties
 * together childSerializers, deserialize and serialize. Decoding fills local slots from keys
 * arriving in any order and sets one bit per key in a presence mask, then hands the mask and all
 * the slots to the DTO's constructor. Encoding always writes eligible. Every other key is written
 * only when its value differs from null, 0 or 0L, or when the format asks for defaults.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object RewardedAdEligibilityDtoSerializer : kotlinx.serialization.internal.GeneratedSerializer<RewardedAdEligibilityDto> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor
    init {
        // There are fifteen elements with indices 0 to 14, and decoding rejects any other index.
        val serialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.elteto.core.network.RewardedAdEligibilityDto", this, 15)
        // false makes eligible the one required key, which is why serialize writes it
        // unconditionally; the other fourteen keys are optional.
        serialDescriptor.addElement("eligible", false)
        serialDescriptor.addElement("reason", true)
        // reward_bytes through cooldown_seconds are optional but non-nullable numbers, so their
        // absence shows up in the presence mask rather than as null.
        serialDescriptor.addElement("reward_bytes", true)
        serialDescriptor.addElement("remaining_today", true)
        serialDescriptor.addElement("remaining_week", true)
        serialDescriptor.addElement("cooldown_seconds", true)
        serialDescriptor.addElement("next_eligible_at", true)
        serialDescriptor.addElement("reward_session_id", true)
        serialDescriptor.addElement("ssv_custom_data", true)
        serialDescriptor.addElement("product", true)
        serialDescriptor.addElement("entry_points", true)
        serialDescriptor.addElement("low_traffic_threshold_ratio", true)
        serialDescriptor.addElement("ad_unit_id", true)
        serialDescriptor.addElement("session_expires_at", true)
        serialDescriptor.addElement("user_id", true)
        descriptor = serialDescriptor
    }
    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        // Only entry 10, the list serializer for entry_points, is taken from the DTO's serializers
        // array. The cast to KSerializer<Any> lets .nullable accept it.
        val serializers = RewardedAdEligibilityDto.serializers
        // Nullable wrapping follows the element types. eligible, the Long reward_bytes and the
        // three Int counts are plain, and every other element accepts null.
        val elementSerializers = arrayOf<KSerializer<*>>(
            Boolean.serializer(),
            String.serializer().nullable,
            Long.serializer(),
            Int.serializer(),
            Int.serializer(),
            Int.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            (serializers[10] as KSerializer<Any>).nullable,
            Double.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable
        )
        return elementSerializers
    }
    override fun deserialize(decoder: Decoder): RewardedAdEligibilityDto {
        val composite = decoder.beginStructure(descriptor)
        val serializers = RewardedAdEligibilityDto.serializers
        // Presence mask in which key i sets bit 1 shl i. For example,
        // {"eligible":true,"reward_bytes":1048576} leaves seen = 1 or 4 = 5. Fifteen bits fit in
        // an Int.
        var seen = 0
        // The initial values false, 0L, 0 and null are what the constructor receives for any key
        // the input omits. The mask lets the constructor tell such a slot apart from one decoded
        // with the same value.
        var eligible = false
        var reason: String? = null
        var rewardBytes = 0L
        var remainingToday = 0
        var remainingWeek = 0
        var cooldownSeconds = 0
        var nextEligibleAt: String? = null
        var rewardSessionId: String? = null
        var ssvCustomData: String? = null
        var product: String? = null
        var entryPoints: List<*>? = null
        var lowTrafficThresholdRatio: Double? = null
        var adUnitId: String? = null
        var sessionExpiresAt: String? = null
        var userId: String? = null
        var reading = true
        while (reading) {
            // Returns the next key's index in input order, or -1 when the object ends. Any other
            // index falls to the UnknownFieldException branch.
            val index = composite.decodeElementIndex(descriptor)
            when (index) {
                -1 -> reading = false
                0 -> {
                    // Primitive elements use typed decode calls that take no previous value, so a
                    // repeated key simply overwrites the slot.
                    eligible = composite.decodeBooleanElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    // Nullable elements pass the slot's current value, so the decoder can merge or
                    // replace it when a key repeats.
                    reason = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), reason)
                    seen = seen or 2
                }
                2 -> {
                    // Decoding as Long lets values above Int.MAX_VALUE (2147483647) fit.
                    rewardBytes = composite.decodeLongElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    remainingToday = composite.decodeIntElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    remainingWeek = composite.decodeIntElement(descriptor, 4)
                    seen = seen or 16
                }
                5 -> {
                    cooldownSeconds = composite.decodeIntElement(descriptor, 5)
                    seen = seen or 32
                }
                6 -> {
                    nextEligibleAt = composite.decodeNullableSerializableElement(descriptor, 6, String.serializer(), nextEligibleAt)
                    seen = seen or 64
                }
                7 -> {
                    rewardSessionId = composite.decodeNullableSerializableElement(descriptor, 7, String.serializer(), rewardSessionId)
                    seen = seen or 128
                }
                8 -> {
                    ssvCustomData = composite.decodeNullableSerializableElement(descriptor, 8, String.serializer(), ssvCustomData)
                    seen = seen or 256
                }
                9 -> {
                    product = composite.decodeNullableSerializableElement(descriptor, 9, String.serializer(), product)
                    seen = seen or 512
                }
                10 -> {
                    // The list comes back untyped and is cast to List<*>?. Element types are
                    // erased, so only the list-or-null shape is checked.
                    entryPoints = composite.decodeNullableSerializableElement(descriptor, 10, serializers[10], entryPoints) as List<*>?
                    seen = seen or 1024
                }
                11 -> {
                    lowTrafficThresholdRatio = composite.decodeNullableSerializableElement(descriptor, 11, Double.serializer(), lowTrafficThresholdRatio)
                    seen = seen or 2048
                }
                12 -> {
                    adUnitId = composite.decodeNullableSerializableElement(descriptor, 12, String.serializer(), adUnitId)
                    seen = seen or 4096
                }
                13 -> {
                    sessionExpiresAt = composite.decodeNullableSerializableElement(descriptor, 13, String.serializer(), sessionExpiresAt)
                    seen = seen or 8192
                }
                14 -> {
                    userId = composite.decodeNullableSerializableElement(descriptor, 14, String.serializer(), userId)
                    seen = seen or 16384
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // Closes the structure opened by beginStructure, and runs only after -1 has ended the
        // loop.
        composite.endStructure(descriptor)
        // seen is the first argument, followed by the slots in element-index order.
        return RewardedAdEligibilityDto(seen, eligible, reason, rewardBytes, remainingToday, remainingWeek, cooldownSeconds, nextEligibleAt, rewardSessionId, ssvCustomData, product, entryPoints, lowTrafficThresholdRatio, adUnitId, sessionExpiresAt, userId)
    }
    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: RewardedAdEligibilityDto) {
        val composite = encoder.beginStructure(descriptor)
        // Because eligible is required, it is written without a default check and appears in every
        // output, even when it is false.
        composite.encodeBooleanElement(descriptor, 0, value.eligible)
        val reason = value.reason
        if (composite.shouldEncodeElementDefault(descriptor, 1) || reason != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), reason)
        }
        val rewardBytes = value.rewardBytes
        // Zero counts as this element's default. With encodeDefaults off, rewardBytes = 0 drops
        // reward_bytes, while 1048576 writes it.
        if (composite.shouldEncodeElementDefault(descriptor, 2) || rewardBytes != 0L) {
            composite.encodeLongElement(descriptor, 2, rewardBytes)
        }
        val remainingToday = value.remainingToday
        // A remainingToday of 0 is left out the same way, so an encoded zero and a missing key
        // look alike in the output. When that output is decoded, bit 8 stays clear.
        if (composite.shouldEncodeElementDefault(descriptor, 3) || remainingToday != 0) {
            composite.encodeIntElement(descriptor, 3, remainingToday)
        }
        val remainingWeek = value.remainingWeek
        if (composite.shouldEncodeElementDefault(descriptor, 4) || remainingWeek != 0) {
            composite.encodeIntElement(descriptor, 4, remainingWeek)
        }
        val cooldownSeconds = value.cooldownSeconds
        if (composite.shouldEncodeElementDefault(descriptor, 5) || cooldownSeconds != 0) {
            composite.encodeIntElement(descriptor, 5, cooldownSeconds)
        }
        val nextEligibleAt = value.nextEligibleAt
        if (composite.shouldEncodeElementDefault(descriptor, 6) || nextEligibleAt != null) {
            composite.encodeNullableSerializableElement(descriptor, 6, String.serializer(), nextEligibleAt)
        }
        val rewardSessionId = value.rewardSessionId
        if (composite.shouldEncodeElementDefault(descriptor, 7) || rewardSessionId != null) {
            composite.encodeNullableSerializableElement(descriptor, 7, String.serializer(), rewardSessionId)
        }
        val ssvCustomData = value.ssvCustomData
        if (composite.shouldEncodeElementDefault(descriptor, 8) || ssvCustomData != null) {
            composite.encodeNullableSerializableElement(descriptor, 8, String.serializer(), ssvCustomData)
        }
        val product = value.product
        if (composite.shouldEncodeElementDefault(descriptor, 9) || product != null) {
            composite.encodeNullableSerializableElement(descriptor, 9, String.serializer(), product)
        }
        val entryPoints = value.entryPoints
        if (composite.shouldEncodeElementDefault(descriptor, 10) || entryPoints != null) {
            // Reads the list serializer directly from RewardedAdEligibilityDto.serializers and
            // applies the same cast as childSerializers.
            composite.encodeNullableSerializableElement(descriptor, 10, RewardedAdEligibilityDto.serializers[10] as KSerializer<Any>, entryPoints)
        }
        val lowTrafficThresholdRatio = value.lowTrafficThresholdRatio
        if (composite.shouldEncodeElementDefault(descriptor, 11) || lowTrafficThresholdRatio != null) {
            composite.encodeNullableSerializableElement(descriptor, 11, Double.serializer(), lowTrafficThresholdRatio)
        }
        val adUnitId = value.adUnitId
        if (composite.shouldEncodeElementDefault(descriptor, 12) || adUnitId != null) {
            composite.encodeNullableSerializableElement(descriptor, 12, String.serializer(), adUnitId)
        }
        val sessionExpiresAt = value.sessionExpiresAt
        if (composite.shouldEncodeElementDefault(descriptor, 13) || sessionExpiresAt != null) {
            composite.encodeNullableSerializableElement(descriptor, 13, String.serializer(), sessionExpiresAt)
        }
        val userId = value.userId
        if (composite.shouldEncodeElementDefault(descriptor, 14) || userId != null) {
            composite.encodeNullableSerializableElement(descriptor, 14, String.serializer(), userId)
        }
        // The finished object holds at least eligible and at most all fifteen keys.
        composite.endStructure(descriptor)
    }
    override fun typeParametersSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        // The inherited library default, an empty array, is kept.
        return super.typeParametersSerializers()
    }
}

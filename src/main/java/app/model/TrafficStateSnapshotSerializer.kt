/*
 * Hand-written kotlinx.serialization serializer for TrafficStateSnapshot, with trafficUsed as the
 * only required element and eight optional ones, including a nested RewardedAdInfo. The descriptor
 * fixes the element indices that childSerializers, deserialize and serialize all rely on, so the
 * four must agree. Decoding fills locals from whichever elements arrive and builds the snapshot
 * positionally; encoding always writes trafficUsed and writes each optional element only when the
 * encoder asks for defaults or the value is not null or false.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object TrafficStateSnapshotSerializer : GeneratedSerializer<TrafficStateSnapshot> {
    /**
     * Element order here defines indices 0 to 8; the nullable descriptors let the optional
     * elements carry an explicit null.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.TrafficStateSnapshot") {
        element("trafficUsed", Long.serializer().descriptor)
        element("trafficLimit", Long.serializer().nullable.descriptor, isOptional = true)
        element("trafficRemaining", Long.serializer().nullable.descriptor, isOptional = true)
        element("isExhausted", Boolean.serializer().descriptor, isOptional = true)
        element("isUnlimited", Boolean.serializer().descriptor, isOptional = true)
        element("quotaCycleId", String.serializer().nullable.descriptor, isOptional = true)
        element("stateVersion", Long.serializer().nullable.descriptor, isOptional = true)
        element("updatedAtEpochMillis", Long.serializer().nullable.descriptor, isOptional = true)
        element("rewardedAd", RewardedAdInfoSerializer.nullable.descriptor, isOptional = true)
    }

    /**
     * Same index order as the descriptor; the several nullable Long entries are separate nullable
     * wrappers of the same Long serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val longSerializer = Long.serializer()
        val nullableLong = longSerializer.nullable
        val nullableLong1 = longSerializer.nullable
        val nullableString = String.serializer().nullable
        val nullableLong2 = longSerializer.nullable
        val nullableLong3 = longSerializer.nullable
        val nullableRewardedAd = RewardedAdInfoSerializer.nullable
        return arrayOf(
            longSerializer,
            nullableLong,
            nullableLong1,
            Boolean.serializer(),
            Boolean.serializer(),
            nullableString,
            nullableLong2,
            nullableLong3,
            nullableRewardedAd
        )
    }

    override fun deserialize(decoder: Decoder): TrafficStateSnapshot {
        val input = decoder.beginStructure(descriptor)
        // Absent elements keep these starting values; for input holding only trafficUsed = 500 the
        // result has trafficLimit null, isExhausted false and rewardedAd null.
        var trafficUsed = 0L
        var trafficLimit: Long? = null
        var trafficRemaining: Long? = null
        var isExhausted = false
        var isUnlimited = false
        var quotaCycleId: String? = null
        var stateVersion: Long? = null
        var updatedAtEpochMillis: Long? = null
        var rewardedAd: RewardedAdInfo? = null
        var loop = 1
        // One bit per element that was present in the input
        var bits = 0
        // Integer flag: 1 keeps reading, set to 0 once decodeElementIndex returns -1; any index
        // above 8 throws UnknownFieldException.
        while (loop != 0) {
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> loop = 0
                0 -> {
                    trafficUsed = input.decodeLongElement(descriptor, 0)
                    bits = bits or 1
                }
                1 -> {
                    // An explicit null in the input is accepted and stored as null; the current
                    // local is passed as the previous value.
                    trafficLimit = input.decodeNullableSerializableElement(descriptor, 1, Long.serializer(), trafficLimit)
                    bits = bits or 2
                }
                2 -> {
                    trafficRemaining = input.decodeNullableSerializableElement(descriptor, 2, Long.serializer(), trafficRemaining)
                    bits = bits or 4
                }
                3 -> {
                    isExhausted = input.decodeBooleanElement(descriptor, 3)
                    bits = bits or 8
                }
                4 -> {
                    isUnlimited = input.decodeBooleanElement(descriptor, 4)
                    bits = bits or 16
                }
                5 -> {
                    quotaCycleId = input.decodeNullableSerializableElement(descriptor, 5, String.serializer(), quotaCycleId)
                    bits = bits or 32
                }
                6 -> {
                    stateVersion = input.decodeNullableSerializableElement(descriptor, 6, Long.serializer(), stateVersion)
                    bits = bits or 64
                }
                7 -> {
                    updatedAtEpochMillis = input.decodeNullableSerializableElement(descriptor, 7, Long.serializer(), updatedAtEpochMillis)
                    bits = bits or 128
                }
                8 -> {
                    // The nested object is decoded by RewardedAdInfoSerializer, or left null when
                    // the input holds null.
                    rewardedAd = input.decodeNullableSerializableElement(descriptor, 8, RewardedAdInfoSerializer, rewardedAd)
                    bits = bits or 256
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // Closes the structure only after the loop has consumed every element.
        input.endStructure(descriptor)
        // The values go in descriptor order.
        return TrafficStateSnapshot(
            trafficUsed, trafficLimit, trafficRemaining, isExhausted, isUnlimited, quotaCycleId, stateVersion, updatedAtEpochMillis, rewardedAd
        )
    }

    override fun serialize(encoder: Encoder, value: TrafficStateSnapshot) {
        // Copied to snapshot because the local named value declared below shadows this parameter.
        val snapshot = value
        val output = encoder.beginStructure(descriptor)
        // trafficUsed is required, so it is written without any default check.
        output.encodeLongElement(descriptor, 0, snapshot.trafficUsed)
        
        // Optional elements are written only when defaults are encoded or the value differs from the default
        var shouldWrite = output.shouldEncodeElementDefault(descriptor, 1)
        // With defaults off, trafficLimit = null is skipped while trafficLimit = 0 is written,
        // since only null counts as the default here.
        var value = snapshot.trafficLimit
        if (shouldWrite || value != null) {
            output.encodeNullableSerializableElement(descriptor, 1, Long.serializer(), value)
        }
        
        shouldWrite = output.shouldEncodeElementDefault(descriptor, 2)
        value = snapshot.trafficRemaining
        if (shouldWrite || value != null) {
            output.encodeNullableSerializableElement(descriptor, 2, Long.serializer(), value)
        }
        
        shouldWrite = output.shouldEncodeElementDefault(descriptor, 3)
        // For Booleans false counts as the default: isExhausted = true is always written, false
        // only when the encoder encodes defaults.
        val bool = snapshot.isExhausted
        if (shouldWrite || bool) {
            output.encodeBooleanElement(descriptor, 3, bool)
        }
        
        shouldWrite = output.shouldEncodeElementDefault(descriptor, 4)
        val isUnlimited = snapshot.isUnlimited
        if (shouldWrite || isUnlimited) {
            output.encodeBooleanElement(descriptor, 4, isUnlimited)
        }
        
        shouldWrite = output.shouldEncodeElementDefault(descriptor, 5)
        val string = snapshot.quotaCycleId
        if (shouldWrite || string != null) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer(), string)
        }
        
        shouldWrite = output.shouldEncodeElementDefault(descriptor, 6)
        val stateVersion = snapshot.stateVersion
        if (shouldWrite || stateVersion != null) {
            output.encodeNullableSerializableElement(descriptor, 6, Long.serializer(), stateVersion)
        }
        
        shouldWrite = output.shouldEncodeElementDefault(descriptor, 7)
        val updatedAt = snapshot.updatedAtEpochMillis
        if (shouldWrite || updatedAt != null) {
            output.encodeNullableSerializableElement(descriptor, 7, Long.serializer(), updatedAt)
        }
        
        // The nested rewarded-ad object is written through RewardedAdInfoSerializer only when
        // present or when defaults are requested.
        shouldWrite = output.shouldEncodeElementDefault(descriptor, 8)
        val rewardedAd = snapshot.rewardedAd
        if (shouldWrite || rewardedAd != null) {
            output.encodeNullableSerializableElement(descriptor, 8, RewardedAdInfoSerializer, rewardedAd)
        }
        
        // Elements skipped above are restored on decoding from the starting values in deserialize.
        output.endStructure(descriptor)
    }

    /**
     * Empty because TrafficStateSnapshot has no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

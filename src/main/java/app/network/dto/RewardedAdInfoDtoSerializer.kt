/*
 * Converts an eleven-element object to and from the value type. Its elements are a required
 * boolean eligible and ten optional ones: three Ints, several Strings, a list of Strings, a Double
 * and a Long. eligible is always written, while each optional element is written only when it is
 * non-null or when the encoder asks for defaults. Decoding collects keys in any order, records
 * each one in a bit mask, and fails if eligible never arrived. Four keys also accept a camelCase
 * spelling in Json through JsonNames annotations on the descriptor.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.json.JsonNames

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object RewardedAdInfoDtoSerializer : GeneratedSerializer<RewardedAdInfoDto> {
    /**
     * This is a getter, so every read returns SerializerKey, which is built once when the object
     * initializes.
     */
    override val descriptor: SerialDescriptor
        get() = SerializerKey

    // Serializer of the entry_points element (index 6)
    private val entryPointsSerializer = ListSerializer(String.serializer())

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: RewardedAdInfoDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // eligible has no default, so it is written unconditionally as a plain boolean rather than
        // through a nullable serializer.
        output.encodeBooleanElement(descriptor, 0, value.eligible)
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.remainingToday != null) {
            output.encodeNullableSerializableElement(descriptor, 1, Int.serializer(), value.remainingToday)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.remainingWeek != null) {
            output.encodeNullableSerializableElement(descriptor, 2, Int.serializer(), value.remainingWeek)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.cooldownSeconds != null) {
            output.encodeNullableSerializableElement(descriptor, 3, Int.serializer(), value.cooldownSeconds)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.lastGrantedAt != null) {
            output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.lastGrantedAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.product != null) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.product)
        }
        // The shared list serializer field is used here, so the same instance serves encoding,
        // decoding and childSerializers.
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.entryPoints != null) {
            output.encodeNullableSerializableElement(descriptor, 6, entryPointsSerializer, value.entryPoints)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.lowTrafficThresholdRatio != null) {
            output.encodeNullableSerializableElement(descriptor, 7, Double.serializer(), value.lowTrafficThresholdRatio)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.adUnitId != null) {
            output.encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.adUnitId)
        }
        // rewardBytes is a Long, so values beyond Int range survive a round trip.
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.rewardBytes != null) {
            output.encodeNullableSerializableElement(descriptor, 9, Long.serializer(), value.rewardBytes)
        }
        if (output.shouldEncodeElementDefault(descriptor, 10) || value.nextEligibleAt != null) {
            output.encodeNullableSerializableElement(descriptor, 10, String.serializer(), value.nextEligibleAt)
        }
        output.endStructure(descriptor)
    }

    /**
     * Index 0 is the non-null Boolean serializer and the other ten are nullable. The order must
     * match the addElement sequence, since the descriptor takes its element descriptors from this
     * array.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Boolean.serializer(),
        Int.serializer().nullable,
        Int.serializer().nullable,
        Int.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        entryPointsSerializer.nullable,
        Double.serializer().nullable,
        String.serializer().nullable,
        Long.serializer().nullable,
        String.serializer().nullable,
    )

    /**
     * mask gets bit i for element i when that key appears: input with eligible and reward_bytes
     * gives 0x1 or 0x200 = 0x201. Without bit 0x1 (eligible) decoding fails; other absent
     * elements keep the starting values below, which are also the constructor's defaults.
     */
    override fun deserialize(decoder: Decoder): RewardedAdInfoDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // false is only a placeholder. If eligible never arrives, the check after the loop throws,
        // so this value is never returned.
        var eligible = false
        var mask = 0
        var remainingToday: Int? = null
        var remainingWeek: Int? = null
        var cooldownSeconds: Int? = null
        var lastGrantedAt: String? = null
        var product: String? = null
        var entryPoints: List<String>? = null
        var threshold: Double? = null
        var adUnitId: String? = null
        var rewardBytes: Long? = null
        var nextEligibleAt: String? = null
        var index = 1
        // Indices are read until -1. Any index above 10 throws UnknownFieldException.
        while (index != 0) {
            when (val field = input.decodeElementIndex(descriptor)) {
                -1 -> index = 0
                0 -> {
                    // eligible is decoded as a plain boolean, so a JSON null for it fails here
                    // instead of being accepted.
                    eligible = input.decodeBooleanElement(descriptor, 0)
                    mask = mask or 0x1
                }
                1 -> {
                    remainingToday = input.decodeNullableSerializableElement(descriptor, 1, Int.serializer(), remainingToday)
                    mask = mask or 0x2
                }
                2 -> {
                    remainingWeek = input.decodeNullableSerializableElement(descriptor, 2, Int.serializer(), remainingWeek)
                    mask = mask or 0x4
                }
                3 -> {
                    cooldownSeconds = input.decodeNullableSerializableElement(descriptor, 3, Int.serializer(), cooldownSeconds)
                    mask = mask or 0x8
                }
                4 -> {
                    lastGrantedAt = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), lastGrantedAt)
                    mask = mask or 0x10
                }
                5 -> {
                    product = input.decodeNullableSerializableElement(descriptor, 5, String.serializer(), product)
                    mask = mask or 0x20
                }
                6 -> {
                    entryPoints = input.decodeNullableSerializableElement(descriptor, 6, entryPointsSerializer, entryPoints)
                    mask = mask or 0x40
                }
                7 -> {
                    // A JSON integer such as 1 is accepted here and read as 1.0 by the Double
                    // decoder.
                    threshold = input.decodeNullableSerializableElement(descriptor, 7, Double.serializer(), threshold)
                    mask = mask or 0x80
                }
                8 -> {
                    adUnitId = input.decodeNullableSerializableElement(descriptor, 8, String.serializer(), adUnitId)
                    mask = mask or 0x100
                }
                9 -> {
                    rewardBytes = input.decodeNullableSerializableElement(descriptor, 9, Long.serializer(), rewardBytes)
                    mask = mask or 0x200
                }
                10 -> {
                    nextEligibleAt = input.decodeNullableSerializableElement(descriptor, 10, String.serializer(), nextEligibleAt)
                    mask = mask or 0x400
                }
                else -> throw UnknownFieldException(field)
            }
        }
        input.endStructure(descriptor)
        // This check runs after endStructure, so the whole object is consumed before it fails. For
        // example, input with only remaining_today gives mask 0x2; 0x2 and 0x1 is 0, so
        // MissingFieldException is thrown naming eligible.
        if ((mask and 0x1) != 0x1) throwMissingFieldException(mask, 0x1, descriptor)
        // Arguments are positional: the elements in index order, with threshold carrying
        // low_traffic_threshold_ratio.
        return RewardedAdInfoDto(
            eligible,
            remainingToday,
            remainingWeek,
            cooldownSeconds,
            lastGrantedAt,
            product,
            entryPoints,
            threshold,
            adUnitId,
            rewardBytes,
            nextEligibleAt,
        )
    }

    /**
     * The count 11 equals the number of addElement calls. eligible is the only element passed
     * false, which makes it required.
     */
    private val SerializerKey = PluginGeneratedSerialDescriptor(
        "com.elteto.core.network.RewardedAdInfoDto",
        this,
        11,
    ).apply {
        addElement("eligible", false)
        addElement("remaining_today", true)
        // pushAnnotation attaches to the element added just before it, so it must follow that
        // addElement. With it, Json also accepts remainingToday when decoding, as long as
        // useAlternativeNames stays enabled, which is its default. Encoding still writes
        // remaining_today.
        pushAnnotation(JsonNames("remainingToday"))
        addElement("remaining_week", true)
        pushAnnotation(JsonNames("remainingWeek"))
        addElement("cooldown_seconds", true)
        // This follows the same pattern as the lines above: cooldownSeconds is accepted only on
        // input, and output always uses cooldown_seconds.
        pushAnnotation(JsonNames("cooldownSeconds"))
        addElement("last_granted_at", true)
        pushAnnotation(JsonNames("lastGrantedAt"))
        // No JsonNames follows from here on, so product and every later element match only the key
        // listed.
        addElement("product", true)
        addElement("entry_points", true)
        addElement("low_traffic_threshold_ratio", true)
        addElement("ad_unit_id", true)
        addElement("reward_bytes", true)
        addElement("next_eligible_at", true)
    }
}

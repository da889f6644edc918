/*
 * Converts ProfileInfo to and from a structure of 19 elements, of which id, email and status are
 * required and the rest have defaults. deserialize seeds a local for each element with its
 * default, overwrites it from whatever the input holds, and throws MissingFieldException after the
 * loop if a required string never appeared. serialize always writes the three required strings. It
 * writes every other element only when it differs from that same default or the encoder asks for
 * defaults. Elements 12 and 16 use serializers taken from ProfileInfo.fieldSerializers instead of
 * fixed ones.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object ProfileInfoSerializer : GeneratedSerializer<ProfileInfo> {
    /**
     * The position of each addElement is the index used by childSerializers and by both
     * when-branches and if-chains below. The count 19 must equal the number of addElement calls,
     * and isOptional = false marks the three strings that deserialize insists on.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.model.ProfileInfo", this, 19).apply {
            addElement("id", isOptional = false)
            addElement("email", isOptional = false)
            addElement("status", isOptional = false)
            addElement("emailVerified", isOptional = true)
            addElement("planName", isOptional = true)
            addElement("trafficUsed", isOptional = true)
            addElement("trafficLimit", isOptional = true)
            addElement("isGuest", isOptional = true)
            addElement("trafficState", isOptional = true)
            addElement("rewardedAd", isOptional = true)
            addElement("hasActivePromo", isOptional = true)
            addElement("promoExpiresAt", isOptional = true)
            addElement("premiumAccessSource", isOptional = true)
            addElement("planExpiresAt", isOptional = true)
            addElement("premiumAccessSourceRaw", isOptional = true)
            addElement("premiumPaidProvider", isOptional = true)
            addElement("extraFields", isOptional = true)
            addElement("welcomeGift", isOptional = true)
            addElement("isLifetime", isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entries 12 and 16 are taken from ProfileInfo.fieldSerializers at the same indices. That
        // array must therefore hold a PremiumAccessSource serializer at 12 and a Map<String,
        // String> serializer at 16, matching the casts in deserialize and serialize.
        val fieldSerializers = ProfileInfo.fieldSerializers
        return arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            BooleanSerializer.nullable,
            StringSerializer,
            LongSerializer,
            LongSerializer,
            BooleanSerializer.nullable,
            TrafficStateSnapshotSerializer.nullable,
            RewardedAdInfoSerializer.nullable,
            BooleanSerializer,
            StringSerializer.nullable,
            fieldSerializers[12],
            StringSerializer.nullable,
            StringSerializer.nullable,
            StringSerializer.nullable,
            fieldSerializers[16],
            WelcomeGiftSerializer.nullable,
            BooleanSerializer
        )
    }

    /**
     * UNCHECKED_CAST covers the casts of fieldSerializers[12] and fieldSerializers[16] to concrete
     * serializer types.
     */
    @Suppress("CyclomaticComplexMethod", "UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): ProfileInfo {
        val fieldSerializers = ProfileInfo.fieldSerializers
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        // id, email and status start as null only to mark "not seen yet"; an empty string in input
        // still counts as present.
        var id: String? = null
        var email: String? = null
        var status: String? = null
        var emailVerified: Boolean? = null
        // These starting values are the defaults for absent elements and must match what serialize
        // compares against: "Free", 0L, false, PremiumAccessSource.NONE and an empty map. For
        // example, a profile with planName "Free" is written without element 4 and reads back as
        // "Free" only because of this line.
        var planName = "Free"
        var trafficUsed = 0L
        var trafficLimit = 0L
        var isGuest: Boolean? = null
        var trafficState: TrafficStateSnapshot? = null
        var rewardedAd: RewardedAdInfo? = null
        var hasActivePromo = false
        var promoExpiresAt: String? = null
        var premiumAccessSource = PremiumAccessSource.NONE
        var planExpiresAt: String? = null
        var premiumAccessSourceRaw: String? = null
        var premiumPaidProvider: String? = null
        var extraFields = emptyMap<String, String>()
        var welcomeGift: WelcomeGift? = null
        var isLifetime = false

        while (true) {
            // Indices come in the order the input lists them and may repeat; a repeated element
            // simply overwrites the earlier value, and absent ones keep their defaults.
            val index = compositeDecoder.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            when (index) {
                0 -> id = compositeDecoder.decodeStringElement(descriptor, 0)
                1 -> email = compositeDecoder.decodeStringElement(descriptor, 1)
                2 -> status = compositeDecoder.decodeStringElement(descriptor, 2)
                3 -> {
                    // Element 3 is nullable, so an explicit null in input yields the same result
                    // as leaving it out.
                    emailVerified = compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        3,
                        BooleanSerializer,
                        emailVerified
                    )
                }

                // planName, trafficUsed and trafficLimit are read as plain values, so unlike the
                // nullable elements they have no null form.
                4 -> planName = compositeDecoder.decodeStringElement(descriptor, 4)
                5 -> trafficUsed = compositeDecoder.decodeLongElement(descriptor, 5)
                6 -> trafficLimit = compositeDecoder.decodeLongElement(descriptor, 6)
                7 -> {
                    isGuest =
                        compositeDecoder.decodeNullableSerializableElement(descriptor, 7, BooleanSerializer, isGuest)
                }

                8 -> {
                    trafficState = compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        8,
                        TrafficStateSnapshotSerializer,
                        trafficState
                    )
                }

                9 -> {
                    rewardedAd = compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        9,
                        RewardedAdInfoSerializer,
                        rewardedAd
                    )
                }

                10 -> hasActivePromo = compositeDecoder.decodeBooleanElement(descriptor, 10)
                11 -> {
                    promoExpiresAt = compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        11,
                        StringSerializer,
                        promoExpiresAt
                    )
                }

                12 -> {
                    // The cast is unchecked, so if entry 12 is not a PremiumAccessSource
                    // serializer, the mismatch surfaces only when this element is decoded.
                    premiumAccessSource = compositeDecoder.decodeSerializableElement(
                        descriptor,
                        12,
                        fieldSerializers[12] as KSerializer<PremiumAccessSource>,
                        premiumAccessSource
                    )
                }

                13 -> {
                    planExpiresAt = compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        13,
                        StringSerializer,
                        planExpiresAt
                    )
                }

                14 -> {
                    premiumAccessSourceRaw = compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        14,
                        StringSerializer,
                        premiumAccessSourceRaw
                    )
                }

                15 -> {
                    premiumPaidProvider = compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        15,
                        StringSerializer,
                        premiumPaidProvider
                    )
                }

                16 -> {
                    // Same unchecked cast for entry 16. The current extraFields is passed as the
                    // previous value the decoder may merge into.
                    extraFields = compositeDecoder.decodeSerializableElement(
                        descriptor,
                        16,
                        fieldSerializers[16] as KSerializer<Map<String, String>>,
                        extraFields
                    )
                }

                17 -> {
                    welcomeGift = compositeDecoder.decodeNullableSerializableElement(
                        descriptor,
                        17,
                        WelcomeGiftSerializer,
                        welcomeGift
                    )
                }

                18 -> isLifetime = compositeDecoder.decodeBooleanElement(descriptor, 18)
                else -> throw UnknownFieldException(index)
            }
        }

        // endStructure runs before the required-field checks, so a complete structure is consumed
        // even when an exception follows.
        compositeDecoder.endStructure(descriptor)
        // The required fields are checked in the order id, email, status, so only the first
        // missing one is named, together with the descriptor's serialName.
        return ProfileInfo(
            id = id ?: throw MissingFieldException("id", descriptor.serialName),
            email = email ?: throw MissingFieldException("email", descriptor.serialName),
            status = status ?: throw MissingFieldException("status", descriptor.serialName),
            emailVerified = emailVerified,
            planName = planName,
            trafficUsed = trafficUsed,
            trafficLimit = trafficLimit,
            isGuest = isGuest,
            trafficState = trafficState,
            rewardedAd = rewardedAd,
            hasActivePromo = hasActivePromo,
            promoExpiresAt = promoExpiresAt,
            premiumAccessSource = premiumAccessSource,
            planExpiresAt = planExpiresAt,
            premiumAccessSourceRaw = premiumAccessSourceRaw,
            premiumPaidProvider = premiumPaidProvider,
            extraFields = extraFields,
            welcomeGift = welcomeGift,
            isLifetime = isLifetime
        )
    }

    @Suppress("CyclomaticComplexMethod", "UNCHECKED_CAST")
    override fun serialize(
        encoder: Encoder,
        value: ProfileInfo
    ) {
        val fieldSerializers = ProfileInfo.fieldSerializers
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // Written unconditionally, matching isOptional = false in the descriptor.
        compositeEncoder.encodeStringElement(descriptor, 0, value.id)
        compositeEncoder.encodeStringElement(descriptor, 1, value.email)
        compositeEncoder.encodeStringElement(descriptor, 2, value.status)
        // Each optional element follows one rule: shouldEncodeElementDefault lets the format force
        // output, and otherwise the element is written only when it differs from deserialize's
        // default. For example, emailVerified null is left out, and reading it back yields null
        // again.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.emailVerified != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 3, BooleanSerializer, value.emailVerified)
        }
        // The comparison uses "Free" and must match the default in deserialize; changing one
        // without the other makes an omitted plan name read back differently.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.planName != "Free") {
            compositeEncoder.encodeStringElement(descriptor, 4, value.planName)
        }
        // A zero count is left out and returns as 0L through the default, so 0 and absent are the
        // same on the wire.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || value.trafficUsed != 0L) {
            compositeEncoder.encodeLongElement(descriptor, 5, value.trafficUsed)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || value.trafficLimit != 0L) {
            compositeEncoder.encodeLongElement(descriptor, 6, value.trafficLimit)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 7) || value.isGuest != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 7, BooleanSerializer, value.isGuest)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 8) || value.trafficState != null) {
            compositeEncoder.encodeNullableSerializableElement(
                descriptor,
                8,
                TrafficStateSnapshotSerializer,
                value.trafficState
            )
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 9) || value.rewardedAd != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 9, RewardedAdInfoSerializer, value.rewardedAd)
        }
        // For booleans whose default is false, only true is written unless defaults are forced;
        // false round-trips through absence.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 10) || value.hasActivePromo) {
            compositeEncoder.encodeBooleanElement(descriptor, 10, value.hasActivePromo)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 11) || value.promoExpiresAt != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 11, StringSerializer, value.promoExpiresAt)
        }
        // PremiumAccessSource.NONE is the omitted value and must match the default in deserialize.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 12) ||
            value.premiumAccessSource != PremiumAccessSource.NONE
        ) {
            compositeEncoder.encodeSerializableElement(
                descriptor,
                12,
                fieldSerializers[12] as KSerializer<PremiumAccessSource>,
                value.premiumAccessSource
            )
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 13) || value.planExpiresAt != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 13, StringSerializer, value.planExpiresAt)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 14) || value.premiumAccessSourceRaw != null) {
            compositeEncoder.encodeNullableSerializableElement(
                descriptor,
                14,
                StringSerializer,
                value.premiumAccessSourceRaw
            )
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 15) || value.premiumPaidProvider != null) {
            compositeEncoder.encodeNullableSerializableElement(
                descriptor,
                15,
                StringSerializer,
                value.premiumPaidProvider
            )
        }
        val extraFields = value.extraFields
        // Map equality compares entries, so the nullable type arguments on emptyMap do not change
        // the result; only a map with at least one entry is written.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 16) || extraFields != emptyMap<String?, String?>()) {
            compositeEncoder.encodeSerializableElement(
                descriptor,
                16,
                fieldSerializers[16] as KSerializer<Map<String, String>>,
                extraFields
            )
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 17) || value.welcomeGift != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 17, WelcomeGiftSerializer, value.welcomeGift)
        }
        // Same rule as hasActivePromo: only true is written unless defaults are forced.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 18) || value.isLifetime) {
            compositeEncoder.encodeBooleanElement(descriptor, 18, value.isLifetime)
        }
        compositeEncoder.endStructure(descriptor)
    }
}

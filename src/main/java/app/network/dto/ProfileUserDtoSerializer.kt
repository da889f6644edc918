/*
 * Maps ProfileUserDto to a fifteen-element structure and back, where id, email and status are
 * required strings and the other twelve elements are optional. The descriptor fixes each element's
 * key and index, and serialize, deserialize and childSerializers all rely on those same indices,
 * so an element added or moved must be changed in all four places. serialize always writes the
 * three required strings and skips an optional field holding its empty value (null, or 0 for the
 * two traffic counters) unless the encoder asks for defaults. deserialize records each decoded
 * element in a bitmask and rejects input lacking any required element before building the DTO.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.json.JsonNames

@OptIn(InternalSerializationApi::class)
internal object ProfileUserDtoSerializer : GeneratedSerializer<ProfileUserDto> {
    /**
     * Index order here is the wire contract: 0 id, 1 email, 2 status, then optional elements 3 to
     * 14; the count 15 must equal the number of addElement calls.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.ProfileUserDto", ProfileUserDtoSerializer, 15)
        .apply {
            addElement("id", isOptional = false)
            addElement("email", isOptional = false)
            addElement("status", isOptional = false)
            addElement("plan", isOptional = true)
            addElement("email_verified", isOptional = true)
            // pushAnnotation attaches to the element added just before it, so a JSON decoder also
            // accepts emailVerified for email_verified; the call must stay directly after its
            // addElement.
            pushAnnotation(JsonNames("emailVerified"))
            // traffic_used, traffic_limit and is_guest get no alternate key, like plan,
            // premium_paid_provider and welcome_gift, and are matched only by the name given here.
            addElement("traffic_used", isOptional = true)
            addElement("traffic_limit", isOptional = true)
            addElement("is_guest", isOptional = true)
            addElement("rewarded_ad", isOptional = true)
            pushAnnotation(JsonNames("rewardedAd"))
            addElement("has_active_promo", isOptional = true)
            pushAnnotation(JsonNames("hasActivePromo"))
            // promo_expires_at and plan_expires_at are kept as plain strings; no date parsing
            // happens in this serializer.
            addElement("promo_expires_at", isOptional = true)
            pushAnnotation(JsonNames("promoExpiresAt"))
            addElement("premium_access_source", isOptional = true)
            pushAnnotation(JsonNames("premiumAccessSource"))
            addElement("premium_paid_provider", isOptional = true)
            addElement("plan_expires_at", isOptional = true)
            pushAnnotation(JsonNames("planExpiresAt"))
            addElement("welcome_gift", isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: ProfileUserDto) {
        val classDesc = descriptor
        val output = encoder.beginStructure(classDesc)
        // The three required strings are written unconditionally, with no default check.
        output.encodeStringElement(classDesc, 0, value.id)
        output.encodeStringElement(classDesc, 1, value.email)
        output.encodeStringElement(classDesc, 2, value.status)
        // Nested objects go through their own serializers; a null plan is omitted unless the
        // encoder encodes defaults.
        if (output.shouldEncodeElementDefault(classDesc, 3) || value.plan != null) {
            output.encodeNullableSerializableElement(classDesc, 3, PlanDtoSerializer, value.plan)
        }
        if (output.shouldEncodeElementDefault(classDesc, 4) || value.emailVerified != null) {
            output.encodeNullableSerializableElement(classDesc, 4, Boolean.serializer(), value.emailVerified)
        }
        // Traffic counters are non-null Longs whose empty value is 0, so a zero counter is
        // omitted, e.g. trafficUsed = 0 writes no traffic_used key.
        if (output.shouldEncodeElementDefault(classDesc, 5) || value.trafficUsed != 0L) {
            output.encodeLongElement(classDesc, 5, value.trafficUsed)
        }
        if (output.shouldEncodeElementDefault(classDesc, 6) || value.trafficLimit != 0L) {
            output.encodeLongElement(classDesc, 6, value.trafficLimit)
        }
        if (output.shouldEncodeElementDefault(classDesc, 7) || value.isGuest != null) {
            output.encodeNullableSerializableElement(classDesc, 7, Boolean.serializer(), value.isGuest)
        }
        if (output.shouldEncodeElementDefault(classDesc, 8) || value.rewardedAd != null) {
            output.encodeNullableSerializableElement(classDesc, 8, RewardedAdInfoDtoSerializer, value.rewardedAd)
        }
        if (output.shouldEncodeElementDefault(classDesc, 9) || value.hasActivePromo != null) {
            output.encodeNullableSerializableElement(classDesc, 9, Boolean.serializer(), value.hasActivePromo)
        }
        if (output.shouldEncodeElementDefault(classDesc, 10) || value.promoExpiresAt != null) {
            output.encodeNullableSerializableElement(classDesc, 10, String.serializer(), value.promoExpiresAt)
        }
        if (output.shouldEncodeElementDefault(classDesc, 11) || value.premiumAccessSource != null) {
            output.encodeNullableSerializableElement(classDesc, 11, String.serializer(), value.premiumAccessSource)
        }
        if (output.shouldEncodeElementDefault(classDesc, 12) || value.premiumPaidProvider != null) {
            output.encodeNullableSerializableElement(classDesc, 12, String.serializer(), value.premiumPaidProvider)
        }
        if (output.shouldEncodeElementDefault(classDesc, 13) || value.planExpiresAt != null) {
            output.encodeNullableSerializableElement(classDesc, 13, String.serializer(), value.planExpiresAt)
        }
        if (output.shouldEncodeElementDefault(classDesc, 14) || value.welcomeGift != null) {
            // welcome_gift, the last element, follows the same omit-when-null rule through
            // WelcomeGiftDtoSerializer.
            output.encodeNullableSerializableElement(classDesc, 14, WelcomeGiftDtoSerializer, value.welcomeGift)
        }
        output.endStructure(classDesc)
    }

    override fun deserialize(decoder: Decoder): ProfileUserDto {
        val classDesc = descriptor
        val input = decoder.beginStructure(classDesc)
        // Bit n of seen is set once element n is decoded; e.g. id and status give 0x1 or 0x4 =
        // 0x5.
        var seen = 0
        // Required strings start null so a missing key can be detected; the !! below is only
        // reached after the bitmask check.
        var idRaw: String? = null
        var email: String? = null
        var status: String? = null
        var plan: PlanDto? = null
        var emailVerified: Boolean? = null
        // A missing traffic counter stays 0 here, and that 0 is what the constructor receives,
        // since every argument is passed explicitly.
        var trafficUsed = 0L
        var trafficLimit = 0L
        var isGuest: Boolean? = null
        var rewardedAd: RewardedAdInfoDto? = null
        var hasActivePromo: Boolean? = null
        var promoExpiresAt: String? = null
        var premiumAccessSource: String? = null
        var premiumPaidProvider: String? = null
        var planExpiresAt: String? = null
        var welcomeGift: WelcomeGiftDto? = null
        var shouldContinue = true
        while (shouldContinue) {
            // Keys may arrive in any order; an index outside 0..14 is rejected with
            // UnknownFieldException.
            when (val index = input.decodeElementIndex(classDesc)) {
                CompositeDecoder.DECODE_DONE -> shouldContinue = false
                0 -> {
                    idRaw = input.decodeStringElement(classDesc, 0)
                    // 0x1, 0x2 and 0x4 are the required-field bits checked after the loop.
                    seen = seen or 0x1
                }
                1 -> {
                    email = input.decodeStringElement(classDesc, 1)
                    seen = seen or 0x2
                }
                2 -> {
                    status = input.decodeStringElement(classDesc, 2)
                    seen = seen or 0x4
                }
                3 -> {
                    // Each nullable element is decoded with its current value passed as
                    // previousValue, as the CompositeDecoder API takes it; a null in the input
                    // leaves the field null.
                    plan = input.decodeNullableSerializableElement(classDesc, 3, PlanDtoSerializer, plan)
                    seen = seen or 0x8
                }
                4 -> {
                    emailVerified = input.decodeNullableSerializableElement(classDesc, 4, Boolean.serializer(), emailVerified)
                    seen = seen or 0x10
                }
                5 -> {
                    // Unlike the nullable elements, the traffic counters are decoded as non-null
                    // primitives.
                    trafficUsed = input.decodeLongElement(classDesc, 5)
                    seen = seen or 0x20
                }
                6 -> {
                    trafficLimit = input.decodeLongElement(classDesc, 6)
                    seen = seen or 0x40
                }
                7 -> {
                    isGuest = input.decodeNullableSerializableElement(classDesc, 7, Boolean.serializer(), isGuest)
                    seen = seen or 0x80
                }
                8 -> {
                    rewardedAd = input.decodeNullableSerializableElement(classDesc, 8, RewardedAdInfoDtoSerializer, rewardedAd)
                    seen = seen or 0x100
                }
                9 -> {
                    hasActivePromo = input.decodeNullableSerializableElement(classDesc, 9, Boolean.serializer(), hasActivePromo)
                    seen = seen or 0x200
                }
                10 -> {
                    promoExpiresAt = input.decodeNullableSerializableElement(classDesc, 10, String.serializer(), promoExpiresAt)
                    seen = seen or 0x400
                }
                11 -> {
                    premiumAccessSource = input.decodeNullableSerializableElement(classDesc, 11, String.serializer(), premiumAccessSource)
                    seen = seen or 0x800
                }
                12 -> {
                    premiumPaidProvider = input.decodeNullableSerializableElement(classDesc, 12, String.serializer(), premiumPaidProvider)
                    seen = seen or 0x1000
                }
                13 -> {
                    planExpiresAt = input.decodeNullableSerializableElement(classDesc, 13, String.serializer(), planExpiresAt)
                    seen = seen or 0x2000
                }
                14 -> {
                    welcomeGift = input.decodeNullableSerializableElement(classDesc, 14, WelcomeGiftDtoSerializer, welcomeGift)
                    seen = seen or 0x4000
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure runs before the required-field check, so the whole object is consumed even
        // when a field turns out to be missing.
        input.endStructure(classDesc)
        // id, email and status are required
        if ((seen and 7) != 7) {
            // Masking with 7 keeps bits 0 to 2; e.g. id and email only give 0x3, which differs
            // from 7, so the exception names status as missing using the descriptor.
            throwMissingFieldException(seen, 7, classDesc)
        }
        // Optional elements absent from the input reach the constructor as null, or as 0 for the
        // two traffic counters.
        return ProfileUserDto(idRaw!!, email!!, status!!, plan, emailVerified, trafficUsed, trafficLimit, isGuest, rewardedAd, hasActivePromo, promoExpiresAt, premiumAccessSource, premiumPaidProvider, planExpiresAt, welcomeGift)
    }

    /**
     * Entries follow descriptor order; indices 5 and 6 are non-null Long serializers, while the
     * remaining optional entries are wrapped as nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val ksSerStringSerializer = String.serializer()
        val ksSerBooleanSerializer = Boolean.serializer()
        return arrayOf(
            ksSerStringSerializer,
            ksSerStringSerializer,
            ksSerStringSerializer,
            PlanDtoSerializer
                .nullable,
            ksSerBooleanSerializer
                .nullable,
            Long.serializer(),
            Long.serializer(),
            ksSerBooleanSerializer
                .nullable,
            RewardedAdInfoDtoSerializer
                .nullable,
            ksSerBooleanSerializer
                .nullable,
            ksSerStringSerializer
                .nullable,
            ksSerStringSerializer
                .nullable,
            ksSerStringSerializer
                .nullable,
            ksSerStringSerializer
                .nullable,
            WelcomeGiftDtoSerializer
                .nullable
        )
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}

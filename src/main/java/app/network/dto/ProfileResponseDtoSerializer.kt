/*
 * Converts ProfileResponseDto to and from a thirteen-field structure through
 * kotlinx.serialization's encoder and decoder API. The descriptor fixes each element's serial name
 * and index, and childSerializers gives the element serializers in the same order. serialize and
 * deserialize address elements by those indices, so all three must be edited together. Nested
 * objects (user, plan, traffic state, network access, welcome gift) go through their own
 * serializers wrapped as nullable. Four camelCase elements also accept a snake_case alias through
 * JsonNames, and every element is optional and nullable.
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
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonNames

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object ProfileResponseDtoSerializer : GeneratedSerializer<ProfileResponseDto> {
    /**
     * Thirteen elements, all optional, indexed 0 to 12 in addElement order.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.elteto.core.network.ProfileResponseDto",
        this,
        13
    ).apply {
        // A nested user object and top-level id, email and status elements are all present; each
        // is decoded independently and none is derived from another.
        addElement("user", true)
        addElement("id", true)
        addElement("email", true)
        addElement("status", true)
        addElement("plan", true)
        // pushAnnotation attaches to the element added just before it, so Json reads
        // has_active_promo as well as hasActivePromo; encoding always writes the primary camelCase
        // name.
        addElement("hasActivePromo", true)
        pushAnnotation(JsonNames("has_active_promo"))
        addElement("promoExpiresAt", true)
        pushAnnotation(JsonNames("promo_expires_at"))
        addElement("premiumAccessSource", true)
        pushAnnotation(JsonNames("premium_access_source"))
        // premium_paid_provider, traffic_state, network_access and welcome_gift have only their
        // snake_case names and no alternative.
        addElement("premium_paid_provider", true)
        addElement("planExpiresAt", true)
        pushAnnotation(JsonNames("plan_expires_at"))
        addElement("traffic_state", true)
        addElement("network_access", true)
        addElement("welcome_gift", true)
    }

    /**
     * Positions must follow the descriptor, for example 4 pairs plan with PlanDtoSerializer and 10
     * pairs traffic_state with TrafficStateDtoSerializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        ProfileUserDtoSerializer.nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        PlanDtoSerializer.nullable,
        Boolean.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        TrafficStateDtoSerializer.nullable,
        NetworkAccessDtoSerializer.nullable,
        WelcomeGiftDtoSerializer.nullable
    )

    /**
     * No type parameters, so no serializers are returned.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: ProfileResponseDto) {
        val output = encoder.beginStructure(descriptor)
        // Each element is written only if non-null or if the encoder asks for defaults; with
        // default Json settings, a profile carrying just id and email produces an object with
        // exactly those two keys.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.user != null) {
            output.encodeNullableSerializableElement(descriptor, 0, ProfileUserDtoSerializer.nullable, value.user)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.id != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, value.id)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.email != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer().nullable, value.email)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.status != null) {
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, value.status)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.plan != null) {
            // Nested values are delegated to their own serializers, which decide the inner keys of
            // each nested object.
            output.encodeNullableSerializableElement(descriptor, 4, PlanDtoSerializer.nullable, value.plan)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.hasActivePromo != null) {
            output.encodeNullableSerializableElement(descriptor, 5, Boolean.serializer().nullable, value.hasActivePromo)
        }
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.promoExpiresAt != null) {
            output.encodeNullableSerializableElement(descriptor, 6, String.serializer().nullable, value.promoExpiresAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.premiumAccessSource != null) {
            output.encodeNullableSerializableElement(descriptor, 7, String.serializer().nullable, value.premiumAccessSource)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.premiumPaidProvider != null) {
            output.encodeNullableSerializableElement(descriptor, 8, String.serializer().nullable, value.premiumPaidProvider)
        }
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.planExpiresAt != null) {
            output.encodeNullableSerializableElement(descriptor, 9, String.serializer().nullable, value.planExpiresAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 10) || value.trafficState != null) {
            output.encodeNullableSerializableElement(descriptor, 10, TrafficStateDtoSerializer.nullable, value.trafficState)
        }
        if (output.shouldEncodeElementDefault(descriptor, 11) || value.networkAccess != null) {
            output.encodeNullableSerializableElement(descriptor, 11, NetworkAccessDtoSerializer.nullable, value.networkAccess)
        }
        if (output.shouldEncodeElementDefault(descriptor, 12) || value.welcomeGift != null) {
            output.encodeNullableSerializableElement(descriptor, 12, WelcomeGiftDtoSerializer.nullable, value.welcomeGift)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ProfileResponseDto {
        val input = decoder.beginStructure(descriptor)
        var user: ProfileUserDto? = null
        var userId: String? = null
        var email: String? = null
        var status: String? = null
        var plan: PlanDto? = null
        var hasActivePromo: Boolean? = null
        var promoExpiresAt: String? = null
        var premiumAccessSource: String? = null
        var premiumPaidProvider: String? = null
        var planExpiresAt: String? = null
        var trafficState: TrafficState? = null
        var networkAccess: NetworkAccessDto? = null
        var welcomeGift: WelcomeGiftDto? = null
        // Keys may arrive in any order. Each case overwrites its local, so a repeated key keeps
        // the later value and a missing one stays null.
        loop@ while (true) {
            // An index outside 0 to 12 raises UnknownFieldException.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> user = input.decodeNullableSerializableElement(descriptor, 0, ProfileUserDtoSerializer.nullable, user)
                // Element 1, serial name id, is held in userId and handed back to the DTO as id.
                1 -> userId = input.decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, userId)
                2 -> email = input.decodeNullableSerializableElement(descriptor, 2, String.serializer().nullable, email)
                3 -> status = input.decodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, status)
                4 -> plan = input.decodeNullableSerializableElement(descriptor, 4, PlanDtoSerializer.nullable, plan)
                5 -> hasActivePromo = input.decodeNullableSerializableElement(descriptor, 5, Boolean.serializer().nullable, hasActivePromo)
                6 -> promoExpiresAt = input.decodeNullableSerializableElement(descriptor, 6, String.serializer().nullable, promoExpiresAt)
                7 -> premiumAccessSource = input.decodeNullableSerializableElement(descriptor, 7, String.serializer().nullable, premiumAccessSource)
                8 -> premiumPaidProvider = input.decodeNullableSerializableElement(descriptor, 8, String.serializer().nullable, premiumPaidProvider)
                9 -> planExpiresAt = input.decodeNullableSerializableElement(descriptor, 9, String.serializer().nullable, planExpiresAt)
                // Decoded by TrafficStateDtoSerializer into a TrafficState value.
                10 -> trafficState = input.decodeNullableSerializableElement(descriptor, 10, TrafficStateDtoSerializer.nullable, trafficState)
                11 -> networkAccess = input.decodeNullableSerializableElement(descriptor, 11, NetworkAccessDtoSerializer.nullable, networkAccess)
                12 -> welcomeGift = input.decodeNullableSerializableElement(descriptor, 12, WelcomeGiftDtoSerializer.nullable, welcomeGift)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // The DTO is built only after endStructure, with every field taken exactly as decoded,
        // nulls included.
        return ProfileResponseDto(
            user = user,
            id = userId,
            email = email,
            status = status,
            plan = plan,
            hasActivePromo = hasActivePromo,
            promoExpiresAt = promoExpiresAt,
            premiumAccessSource = premiumAccessSource,
            premiumPaidProvider = premiumPaidProvider,
            planExpiresAt = planExpiresAt,
            trafficState = trafficState,
            networkAccess = networkAccess,
            welcomeGift = welcomeGift
        )
    }
}

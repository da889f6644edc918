/*
 * Converts GrowthStatusResponseDto to and from a structured format with seven optional fields
 * under snake_case keys. One descriptor, built in init, is shared by serialize and deserialize, so
 * indices 0–6 must stay aligned across the elements, childSerializers, both methods and the
 * constructor call. Nested conversion, referral, reactivation, traffic and network values each go
 * through their own serializer. Element 0 uses q_2 and decodes into type n_2. Null fields are left
 * out unless the format encodes defaults, and missing keys decode as null.
 */
package app.network.dto

import k7.n_2
import k7.q_2
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object GrowthStatusResponseDtoSerializer : GeneratedSerializer<GrowthStatusResponseDto> {
    override val descriptor: SerialDescriptor
    
    init {
        // The element count of 7 must equal the number of addElement calls that follow.
        val serialDesc = PluginGeneratedSerialDescriptor("com.elteto.core.network.GrowthStatusResponseDto", this, 7)
        // true makes the key optional; keys are mapped to properties by position, so
        // "campaign_version" is index 0.
        serialDesc.addElement("campaign_version", true)
        serialDesc.addElement("conversion", true)
        serialDesc.addElement("referral", true)
        serialDesc.addElement("reactivation", true)
        serialDesc.addElement("recommended_action", true)
        serialDesc.addElement("traffic_state", true)
        serialDesc.addElement("network_access", true)
        descriptor = serialDesc
    }

    /**
     * Order matches descriptor indices, and each entry is nullable to match the nullable
     * properties.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        q_2.nullable,
        GrowthConversionDtoSerializer.nullable,
        GrowthReferralDtoSerializer.nullable,
        GrowthReactivationDtoSerializer.nullable,
        String.serializer().nullable,
        TrafficStateDtoSerializer.nullable,
        NetworkAccessDtoSerializer.nullable
    )

    override fun serialize(encoder: Encoder, value: GrowthStatusResponseDto) {
        val composite = encoder.beginStructure(descriptor)
        val campaignVersion = value.campaignVersion
        // Writes campaignVersion only when it is non-null or when the format asks for defaults.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || campaignVersion != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, q_2, campaignVersion)
        }
        val conversion = value.conversion
        if (composite.shouldEncodeElementDefault(descriptor, 1) || conversion != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, GrowthConversionDtoSerializer, conversion)
        }
        val referral = value.referral
        if (composite.shouldEncodeElementDefault(descriptor, 2) || referral != null) {
            composite.encodeNullableSerializableElement(descriptor, 2, GrowthReferralDtoSerializer, referral)
        }
        val reactivation = value.reactivation
        if (composite.shouldEncodeElementDefault(descriptor, 3) || reactivation != null) {
            composite.encodeNullableSerializableElement(descriptor, 3, GrowthReactivationDtoSerializer, reactivation)
        }
        val recommendedAction = value.recommendedAction
        if (composite.shouldEncodeElementDefault(descriptor, 4) || recommendedAction != null) {
            // The recommended action is carried as a plain string, with no checking of its value.
            composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), recommendedAction)
        }
        val trafficState = value.trafficState
        if (composite.shouldEncodeElementDefault(descriptor, 5) || trafficState != null) {
            composite.encodeNullableSerializableElement(descriptor, 5, TrafficStateDtoSerializer, trafficState)
        }
        val networkAccess = value.networkAccess
        if (composite.shouldEncodeElementDefault(descriptor, 6) || networkAccess != null) {
            composite.encodeNullableSerializableElement(descriptor, 6, NetworkAccessDtoSerializer, networkAccess)
        }
        // Closes the structure opened by beginStructure.
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): GrowthStatusResponseDto {
        val composite = decoder.beginStructure(descriptor)
        // Bit n records that element n was read; reading all seven elements gives 127, and reading
        // only referral gives 4.
        var input = 0
        var campaignVersion: n_2? = null
        var conversion: GrowthConversionDto? = null
        var referral: GrowthReferralDto? = null
        var reactivation: GrowthReactivationDto? = null
        var recommendedAction: String? = null
        var trafficState: TrafficState? = null
        var networkAccess: NetworkAccessDto? = null
        // Loops until the decoder reports -1; keys may arrive in any order, and absent ones keep
        // their null start value.
        loop@ while (true) {
            val index = composite.decodeElementIndex(descriptor)
            // An index above 6 throws UnknownFieldException.
            when (index) {
                -1 -> break@loop
                0 -> {
                    // The previously read value is passed in, so a repeated key is decoded with
                    // the earlier value available to the decoder.
                    campaignVersion = composite.decodeNullableSerializableElement(descriptor, 0, q_2, campaignVersion)
                    input = input or 1
                }
                1 -> {
                    conversion = composite.decodeNullableSerializableElement(descriptor, 1, GrowthConversionDtoSerializer, conversion)
                    input = input or 2
                }
                2 -> {
                    referral = composite.decodeNullableSerializableElement(descriptor, 2, GrowthReferralDtoSerializer, referral)
                    input = input or 4
                }
                3 -> {
                    reactivation = composite.decodeNullableSerializableElement(descriptor, 3, GrowthReactivationDtoSerializer, reactivation)
                    input = input or 8
                }
                4 -> {
                    recommendedAction = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), recommendedAction)
                    input = input or 16
                }
                5 -> {
                    trafficState = composite.decodeNullableSerializableElement(descriptor, 5, TrafficStateDtoSerializer, trafficState)
                    input = input or 32
                }
                6 -> {
                    networkAccess = composite.decodeNullableSerializableElement(descriptor, 6, NetworkAccessDtoSerializer, networkAccess)
                    input = input or 64
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // Constructor arguments are positional and must follow descriptor order 0–6.
        return GrowthStatusResponseDto(campaignVersion, conversion, referral, reactivation, recommendedAction, trafficState, networkAccess)
    }

    /**
     * Returns an empty array because the DTO is not generic.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf()
}

/*
 * Converts ReferralClaimResponseDto to and from a structured format with three optional elements:
 * message and premium_expires_at as nullable strings and reward_days as a nullable int. Both
 * directions follow the descriptor's index order, and decoding hands a presence bit mask to the
 * constructor together with the values.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ReferralClaimResponseDtoSerializer : GeneratedSerializer<ReferralClaimResponseDto> {
    /**
     * All three elements are optional, so an empty object decodes to all nulls with a mask of 0.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.acme.core.network.ReferralClaimResponseDto", this, 3).apply {
            addElement("message", true)
            addElement("reward_days", true)
            addElement("premium_expires_at", true)
        }

    /**
     * reward_days at index 1 is the only int; its position here must match the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        Int.serializer().nullable,
        String.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): ReferralClaimResponseDto {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        var message: String? = null
        var rewardDays: Int? = null
        var premiumExpiresAt: String? = null
        // For a body with message and reward_days the mask becomes 1 or 2 = 3; only bit 4, for
        // premium_expires_at, stays clear.
        var bitMask = 0
        var keepLoading = true
        while (keepLoading) {
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                -1 -> keepLoading = false
                0 -> {
                    message = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), message) as String?
                    bitMask = bitMask or 1
                }
                1 -> {
                    // A repeated key overwrites the earlier value, since the result is reassigned
                    // on every match.
                    rewardDays = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, Int.serializer(), rewardDays) as Int?
                    bitMask = bitMask or 2
                }
                2 -> {
                    premiumExpiresAt = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), premiumExpiresAt) as String?
                    bitMask = bitMask or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // The constructor receives the mask first, then the values in element order.
        return ReferralClaimResponseDto(bitMask, message, rewardDays, premiumExpiresAt)
    }

    override fun serialize(encoder: Encoder, value: ReferralClaimResponseDto) {
        val dto = value
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // Null fields are left out unless the encoder encodes defaults, so by default a DTO with
        // only message set writes a single element.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || dto.message != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), dto.message)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || dto.rewardDays != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 1, Int.serializer(), dto.rewardDays)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || dto.premiumExpiresAt != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, String.serializer(), dto.premiumExpiresAt)
        }
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * No type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

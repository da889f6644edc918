/*
 * Serializer for ReferralBindResponseDto over six JSON keys: message, referrer_masked_email,
 * reward_days, entitlement, reward_policy and reward_policy_version. Every element is optional. On
 * decode, each local starts at the value that stands for an absent key (null, or 0 for
 * reward_days) and is overwritten only when the decoder reports that index. On encode, an element
 * is written when its value differs from that default or when the format asks for defaults. A
 * response with nothing set therefore becomes an empty object under a format that omits defaults.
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
import kotlinx.serialization.json.JsonElement

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ReferralBindResponseDtoSerializer : GeneratedSerializer<ReferralBindResponseDto> {
    /**
     * All six elements are marked optional (true), which lets the decoder skip missing keys
     * instead of failing.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.ReferralBindResponseDto", this, 6).also {
        it.addElement("message", true)
        it.addElement("referrer_masked_email", true)
        it.addElement("reward_days", true)
        it.addElement("entitlement", true)
        it.addElement("reward_policy", true)
        it.addElement("reward_policy_version", true)
    }

    /**
     * The entries must follow the element indexes. reward_days at index 2 is the only non-nullable
     * one, matching its decodeIntElement read.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(String.serializer().nullable, String.serializer().nullable, Int.serializer(), JsonElement.serializer().nullable, String.serializer().nullable, Int.serializer().nullable)

    override fun deserialize(decoder: Decoder): ReferralBindResponseDto {
        val composite = decoder.beginStructure(descriptor)
        // One bit per index read (1, 2, 4, 8, 16, 32). For example, message plus reward_days gives
        // 5.
        var seen = 0
        // reward_days starts at 0, not null, which is the same value serialize treats as its
        // default.
        var rewardDays = 0
        var message: String? = null
        var referrerMaskedEmail: String? = null
        var entitlement: JsonElement? = null
        var rewardPolicy: String? = null
        var rewardPolicyVersion: Int? = null
        var reading = true
        while (reading) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                -1 -> reading = false

                0 -> {
                    // The local so far is passed as the previous value, and the decoded result
                    // replaces it.
                    message = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), message)
                    seen = seen or 1
                }

                1 -> {
                    referrerMaskedEmail = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), referrerMaskedEmail)
                    seen = seen or 2
                }

                2 -> {
                    rewardDays = composite.decodeIntElement(descriptor, 2)
                    seen = seen or 4
                }

                3 -> {
                    // entitlement stays an untyped JsonElement, so any JSON shape is accepted
                    // here.
                    entitlement = composite.decodeNullableSerializableElement(descriptor, 3, JsonElement.serializer(), entitlement)
                    seen = seen or 8
                }

                4 -> {
                    rewardPolicy = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), rewardPolicy)
                    seen = seen or 16
                }

                5 -> {
                    rewardPolicyVersion = composite.decodeNullableSerializableElement(descriptor, 5, Int.serializer(), rewardPolicyVersion)
                    seen = seen or 32
                }

                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // The six values are passed in element order.
        return ReferralBindResponseDto(message, referrerMaskedEmail, rewardDays, entitlement, rewardPolicy, rewardPolicyVersion)
    }

    override fun serialize(encoder: Encoder, value: ReferralBindResponseDto) {
        val composite = encoder.beginStructure(descriptor)
        // Written when the format encodes defaults or the message is non-null. With defaults off,
        // a null message leaves the key out.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.message != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.message)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.referrerMaskedEmail != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.referrerMaskedEmail)
        }

        // Here zero is the default that gets skipped. rewardDays 7 writes reward_days: 7, while 0
        // is omitted unless defaults are encoded.
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.rewardDays != 0) {
            composite.encodeIntElement(descriptor, 2, value.rewardDays)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.entitlement != null) {
            composite.encodeNullableSerializableElement(descriptor, 3, JsonElement.serializer(), value.entitlement)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.rewardPolicy != null) {
            composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.rewardPolicy)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.rewardPolicyVersion != null) {
            composite.encodeNullableSerializableElement(descriptor, 5, Int.serializer(), value.rewardPolicyVersion)
        }

        composite.endStructure(descriptor)
    }
}

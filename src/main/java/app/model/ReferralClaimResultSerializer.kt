/*
 * Encodes and decodes ReferralClaimResult as a three-element structure. message and rewardDays are
 * required and always written, while premiumExpiresAt is optional and carried as a plain string
 * rather than a parsed time. The descriptor, childSerializers, serialize and deserialize all share
 * the index order 0, 1, 2.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object ReferralClaimResultSerializer : GeneratedSerializer<ReferralClaimResult> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.model.ReferralClaimResult", this, 3).apply {
        // Required elements: isOptional = false matches the unconditional writes in serialize.
        addElement("message", isOptional = false)
        addElement("rewardDays", isOptional = false)
        addElement("premiumExpiresAt", isOptional = true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        Int.serializer(),
        String.serializer().nullable
    )

    override fun serialize(encoder: Encoder, value: ReferralClaimResult) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.message)
        output.encodeIntElement(descriptor, 1, value.rewardDays)
        // premiumExpiresAt is skipped when null unless the encoder requests default values; the
        // two required elements have no such check.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.premiumExpiresAt != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.premiumExpiresAt)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ReferralClaimResult {
        val input = decoder.beginStructure(descriptor)
        // These start as null so the constructor call can detect which required elements never
        // arrived.
        var message: String? = null
        var rewardDays: Int? = null
        var premiumExpiresAt: String? = null
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> message = input.decodeStringElement(descriptor, 0)
                1 -> rewardDays = input.decodeIntElement(descriptor, 1)
                2 -> premiumExpiresAt = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), premiumExpiresAt)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // If the input lacks message or rewardDays, that variable is still null here and !! throws
        // NullPointerException, so decoding fails instead of building a partial result;
        // premiumExpiresAt may stay null.
        return ReferralClaimResult(message!!, rewardDays!!, premiumExpiresAt)
    }
}

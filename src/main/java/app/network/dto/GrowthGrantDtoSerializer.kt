/*
 * Converts GrowthGrantDto to and from serialized form as an object of five optional, nullable
 * elements: four strings and one Long under reward_bytes. The descriptor's index order is shared
 * by childSerializers, the decode when branches, the encode calls and the constructor call.
 * Decoding leaves absent keys null and stops when the decoder reports index -1. Encoding omits
 * null fields unless the format asks for defaults. granted_at and status pass through as plain
 * strings, with no parsing or validation here.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
internal object GrowthGrantDtoSerializer : GeneratedSerializer<GrowthGrantDto> {
    /**
     * Indices 0 to 4 map id, campaign_code, reward_bytes, granted_at and status; the same numbers
     * are hard-coded below.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.network.GrowthGrantDto") {
            element<String?>("id", isOptional = true)
            element<String?>("campaign_code", isOptional = true)
            element<Long?>("reward_bytes", isOptional = true)
            element<String?>("granted_at", isOptional = true)
            element<String?>("status", isOptional = true)
        }
    override fun childSerializers(): Array<KSerializer<*>> {
            // One String serializer instance is reused for the four string elements at indices 0,
            // 1, 3 and 4.
            val a = String.serializer()
            return arrayOf(a.nullable, a.nullable, Long.serializer().nullable, a.nullable, a.nullable)
        }
    override fun deserialize(decoder: Decoder): GrowthGrantDto {
            val descriptor = descriptor
            val composite = decoder.beginStructure(descriptor)
            var id: String? = null
            var campaignCode: String? = null
            var rewardBytes: Long? = null
            var grantedAt: String? = null
            var status: String? = null
            // Reads keys in whatever order the decoder reports them until it returns -1.
            var done = true
            while (done) {
                when (val index = composite.decodeElementIndex(descriptor)) {
                    -1 -> done = false
                    0 -> id = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), id)
                    1 -> campaignCode = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), campaignCode)
                    2 -> rewardBytes = composite.decodeNullableSerializableElement(descriptor, 2, Long.serializer(), rewardBytes)
                    3 -> grantedAt = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), grantedAt)
                    4 -> status = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), status)
                    else -> throw UnknownFieldException(index)
                }
            }
            // Runs only after index -1, closing the object read that beginStructure opened.
            composite.endStructure(descriptor)
            // Example: input with id g1 and reward_bytes 10 yields GrowthGrantDto with g1, null,
            // 10, null, null.
            return GrowthGrantDto(id, campaignCode, rewardBytes, grantedAt, status)
        }
    override fun serialize(encoder: Encoder, value: GrowthGrantDto) {
            val descriptor = descriptor
            val composite = encoder.beginStructure(descriptor)
            if (composite.shouldEncodeElementDefault(descriptor, 0) || value.id != null) composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.id)
            if (composite.shouldEncodeElementDefault(descriptor, 1) || value.campaignCode != null) composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.campaignCode)
            // A zero reward still counts as non-null and is written; only null is skipped when
            // defaults are not encoded.
            if (composite.shouldEncodeElementDefault(descriptor, 2) || value.rewardBytes != null) composite.encodeNullableSerializableElement(descriptor, 2, Long.serializer(), value.rewardBytes)
            if (composite.shouldEncodeElementDefault(descriptor, 3) || value.grantedAt != null) composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.grantedAt)
            if (composite.shouldEncodeElementDefault(descriptor, 4) || value.status != null) composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.status)
            composite.endStructure(descriptor)
        }
}

/*
 * Converts GrowthGrant to and from any kotlinx.serialization format by hand, as a five-element
 * structure of nullable values. The descriptor sets names and indices 0 to 4, and childSerializers
 * supplies the matching serializers in that order. deserialize and serialize walk the same indices
 * between beginStructure and endStructure. Every element is optional, so decoding never reports a
 * missing field; even an empty object yields a GrowthGrant with all five values null. Encoding
 * skips each null value unless the format asks for defaults.
 */
package app.model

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

@OptIn(InternalSerializationApi::class)
object GrowthGrantSerializer : GeneratedSerializer<GrowthGrant> {
    /**
     * Every element is flagged optional, so any of them may be absent from the input; the order of
     * these addElement calls fixes the indices the decoder returns.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.model.GrowthGrant", this, 5).apply {
            addElement("id", true)
            addElement("campaignCode", true)
            addElement("rewardBytes", true)
            addElement("grantedAt", true)
            addElement("status", true)
        }

    /**
     * Entries must stay in descriptor index order; rewardBytes at index 2 is the only element that
     * is not a string.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        Long.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): GrowthGrant {
        val compositeInput = decoder.beginStructure(descriptor)
        // Each local starts as null, and that is the value the constructor receives for any
        // element absent from the input.
        var id: String? = null
        var campaignCode: String? = null
        var rewardBytes: Long? = null
        var grantedAt: String? = null
        var status: String? = null
        var shouldDecode = true
        while (shouldDecode) {
            // Elements may arrive in any order, and a repeated key replaces the earlier value; -1
            // ends the loop, and any index outside 0 to 4 aborts decoding.
            when (val index = compositeInput.decodeElementIndex(descriptor)) {
                -1 -> shouldDecode = false
                0 -> id = compositeInput.decodeNullableSerializableElement(descriptor, 0, String.serializer(), id)
                1 -> campaignCode = compositeInput.decodeNullableSerializableElement(descriptor, 1, String.serializer(), campaignCode)
                2 -> rewardBytes = compositeInput.decodeNullableSerializableElement(descriptor, 2, Long.serializer(), rewardBytes)
                3 -> grantedAt = compositeInput.decodeNullableSerializableElement(descriptor, 3, String.serializer(), grantedAt)
                4 -> status = compositeInput.decodeNullableSerializableElement(descriptor, 4, String.serializer(), status)
                else -> throw UnknownFieldException(index)
            }
        }
        compositeInput.endStructure(descriptor)
        // No presence check is made, so a partial or empty input still produces a grant.
        return GrowthGrant(
            id = id,
            campaignCode = campaignCode,
            rewardBytes = rewardBytes,
            grantedAt = grantedAt,
            status = status
        )
    }

    override fun serialize(encoder: Encoder, value: GrowthGrant) {
        val compositeOutput = encoder.beginStructure(descriptor)
        // Example: with defaults off, a grant with only id and rewardBytes set writes just those
        // two elements; the same null test guards each of the five fields below.
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 0) || value.id != null) {
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                0,
                String.serializer(),
                value.id
            )
        }
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 1) || value.campaignCode != null) {
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                1,
                String.serializer(),
                value.campaignCode
            )
        }
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 2) || value.rewardBytes != null) {
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                2,
                Long.serializer(),
                value.rewardBytes
            )
        }
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 3) || value.grantedAt != null) {
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                3,
                String.serializer(),
                value.grantedAt
            )
        }
        if (compositeOutput.shouldEncodeElementDefault(descriptor, 4) || value.status != null) {
            compositeOutput.encodeNullableSerializableElement(
                descriptor,
                4,
                String.serializer(),
                value.status
            )
        }
        compositeOutput.endStructure(descriptor)
    }

    /**
     * Empty because GrowthGrant takes no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

/*
 * Converts ReferralClaimRequest to and from a structure holding one required Int, milestone_count.
 * Unlike the other serializers, the element is neither optional nor nullable. Decoding rejects
 * input that lacks it, and encoding always writes it.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(InternalSerializationApi::class)
object ReferralClaimRequestSerializer : GeneratedSerializer<ReferralClaimRequest> {
    /**
     * The false flag makes milestone_count required. With only one element, index 0 is the only
     * valid one.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.ReferralClaimRequestDto", this, 1).apply {
            addElement("milestone_count", false)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * The plain Int serializer, not a nullable one, so null is not an accepted milestone_count.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Int.serializer())

    override fun deserialize(decoder: Decoder): ReferralClaimRequest {
        val globalDesc = this.descriptor
        val input = decoder.beginStructure(globalDesc)
        var decoding = true
        // seen0 records whether index 0 arrived, so a payload without milestone_count is rejected.
        var res0: Int = 0
        var seen0 = false
        while (decoding) {
            when (val idx = input.decodeElementIndex(globalDesc)) {
                -1 -> decoding = false
                0 -> {
                    // decodeIntElement reads a primitive Int directly. A null or non-numeric value
                    // fails in the decoder instead of producing zero.
                    res0 = input.decodeIntElement(globalDesc, 0)
                    seen0 = true
                }
                else -> throw UnknownFieldException(idx)
            }
        }
        input.endStructure(globalDesc)
        // The presence check runs after endStructure, so an empty object decodes fully and then
        // fails with MissingFieldException. The exception names the field and the descriptor's
        // serial name.
        if (!seen0) throw MissingFieldException("milestone_count", globalDesc.serialName)
        return ReferralClaimRequest(res0)
    }

    override fun serialize(encoder: Encoder, value: ReferralClaimRequest) {
        val globalDesc = this.descriptor
        val output = encoder.beginStructure(globalDesc)
        // The value is written unconditionally, with no default check, so even a milestoneCount of
        // 0 appears in the output.
        output.encodeIntElement(globalDesc, 0, value.milestoneCount)
        output.endStructure(globalDesc)
    }
}

/*
 * Converts SessionRenewRequest to and from a single device_id key. Decoding records whether the
 * key was present in a one-bit mask. It then passes that mask and the value it read to the
 * constructor. Encoding always writes device_id.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object SessionRenewRequestSerializer : GeneratedSerializer<SessionRenewRequest> {
    /**
     * The false flag marks device_id as required in the descriptor.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.SessionRenewRequest", this, 1).apply {
        addElement("device_id", false)
    }

    /**
     * A non-null String serializer matches the single required element.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())

    override fun deserialize(decoder: Decoder): SessionRenewRequest {
        var seen0: Int
        var local0: String?
        val desc: SerialDescriptor = descriptor
        val composite: CompositeDecoder = decoder.beginStructure(desc)
        local0 = null
        // Bit mask of the elements present in the input
        var i = 0
        while (true) {
            val index: Int = composite.decodeElementIndex(desc)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    i = i or 1
                    // Reading device_id sets bit 1. Any index other than 0 raises
                    // UnknownFieldException.
                    local0 = composite.decodeStringElement(desc, 0)
                }
                else -> throw UnknownFieldException(index)
            }
        }
        seen0 = i
        composite.endStructure(desc)
        // Input lacking device_id reaches this call with mask 0 and a null value, and the
        // constructor receives both as they are.
        return SessionRenewRequest(seen0, local0)
    }

    override fun serialize(encoder: Encoder, value: SessionRenewRequest) {
        val desc: SerialDescriptor = descriptor
        val composite: CompositeEncoder = encoder.beginStructure(desc)
        // device_id is written unconditionally, since a required element has no default that could
        // let it be skipped.
        composite.encodeStringElement(desc, 0, value.deviceId)
        composite.endStructure(desc)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

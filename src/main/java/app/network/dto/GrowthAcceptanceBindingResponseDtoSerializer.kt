/*
 * Reads and writes GrowthAcceptanceBindingResponseDto as a two-element structure keyed binding_id
 * and status, both required strings. Decoding collects the keys in any order, marks each with a
 * bit, and fails through throwMissingFieldException unless both were seen. Encoding always writes
 * both in index order.
 */
@file:OptIn(InternalSerializationApi::class)
// PluginGeneratedSerialDescriptor is published for the serialization plugin only.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

object GrowthAcceptanceBindingResponseDtoSerializer : GeneratedSerializer<GrowthAcceptanceBindingResponseDto> {
    override val descriptor: SerialDescriptor

    init {
        // Both elements are added as not optional, which is why the decoded mask must reach 3.
        val pluginClass = PluginGeneratedSerialDescriptor("com.elteto.core.network.GrowthAcceptanceBindingResponseDto", this, 2)
        pluginClass.addElement("binding_id", false)
        pluginClass.addElement("status", false)
        descriptor = pluginClass
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), String.serializer())
    }

    override fun deserialize(decoder: Decoder): GrowthAcceptanceBindingResponseDto {
        val d = decoder.beginStructure(descriptor)
        var bitMask = 0
        var bindingId: String? = null
        var status: String? = null
        var finished = false
        while (!finished) {
            // Index 0 sets bit 1 and index 1 sets bit 2. Any index other than these or DECODE_DONE
            // raises UnknownFieldException.
            when (val index = d.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> finished = true
                0 -> {
                    bindingId = d.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 1
                }
                1 -> {
                    status = d.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        d.endStructure(descriptor)
        // The locals stay null for a key that was absent; the mask reports which keys were
        // missing.
        if (bitMask != 3) throwMissingFieldException(bitMask, 3, descriptor)
        // With only binding_id in the input the mask is 1, not 3, so decoding stops before this
        // constructor. Once both bits are set, neither !! can fail.
        return GrowthAcceptanceBindingResponseDto(bindingId!!, status!!)
    }

    override fun serialize(encoder: Encoder, value: GrowthAcceptanceBindingResponseDto) {
        val d = encoder.beginStructure(descriptor)
        // Both properties are non-null strings, so both are always written with no default or null
        // handling.
        d.encodeStringElement(descriptor, 0, value.bindingId)
        d.encodeStringElement(descriptor, 1, value.status)
        d.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

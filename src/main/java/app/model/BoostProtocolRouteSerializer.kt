/*
 * Serializes BoostProtocolRoute as a two-string class through kotlinx.serialization, with from at
 * index 0 and to at index 1. Decoding collects both strings in any order, notes which arrived in a
 * bit mask and builds the route only when both are present. Encoding always writes both.
 */
@file:OptIn(InternalSerializationApi::class)

package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

object BoostProtocolRouteSerializer : GeneratedSerializer<BoostProtocolRoute> {
    /**
     * Both elements are required; absence is enforced by the mask check in deserialize, not by the
     * descriptor alone.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.BoostProtocolRoute") {
        element("from", String.serializer().descriptor, isOptional = false)
        element("to", String.serializer().descriptor, isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer()
    )

    override fun deserialize(decoder: Decoder): BoostProtocolRoute {
        val desc = descriptor
        val dec = decoder.beginStructure(desc)
        var from: String? = null
        var to: String? = null
        // Bit 0x1 marks from and 0x2 marks to, so a complete route reaches 0x3; a repeated key
        // overwrites the earlier string.
        var seenMask = 0
        var done = true
        while (done) {
            when (val idx = dec.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> done = false
                0 -> { from = dec.decodeStringElement(desc, 0); seenMask = seenMask or 0x1 }
                1 -> { to = dec.decodeStringElement(desc, 1); seenMask = seenMask or 0x2 }
                else -> throw SerializationException("An unknown field for index $idx")
            }
        }
        dec.endStructure(desc)
        // Throws a plain SerializationException carrying the raw mask, e.g. input holding only
        // from gives mask 1, meaning to is absent.
        if (seenMask != 0x3) throw SerializationException("Missing required field(s) in ${desc.serialName}, mask $seenMask")
        // The arguments follow the constructor, not the element indices.
        return app.model.BoostProtocolRoute(from!!, to!!)
    }

    /**
     * Writes both strings in index order with no condition, since neither element has a default.
     */
    override fun serialize(encoder: Encoder, value: BoostProtocolRoute) {
        val desc = descriptor
        val enc = encoder.beginStructure(desc)
        enc.encodeStringElement(desc, 0, value.from)
        enc.encodeStringElement(desc, 1, value.to)
        enc.endStructure(desc)
    }

    override fun typeParametersSerializers() = emptyArray<kotlinx.serialization.KSerializer<*>>()
}

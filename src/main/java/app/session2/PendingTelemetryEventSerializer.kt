/*
 * Serializes PendingTelemetryEvent as a structure with three required elements: the event string,
 * a properties map and the long q. The descriptor, childSerializers and both directions share one
 * element order (0 event, 1 properties, 2 q), and the properties serializer is always taken from
 * PendingTelemetryEvent.childSerializers()[1]. Decoding accepts elements in any order and rejects
 * input that lacks any of them; encoding always writes all three.
 */
package app.session2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.json.JsonElement

@OptIn(InternalSerializationApi::class)
public object PendingTelemetryEventSerializer : GeneratedSerializer<PendingTelemetryEvent> {
    /**
     * Element order here fixes the indices 0, 1, 2 used by serialize and deserialize.
     */
    public override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.elteto.app.PendingTelemetryEvent") {
            element("event", String.serializer().descriptor, isOptional = false)
            element("properties", PendingTelemetryEvent.childSerializers()[1].descriptor, isOptional = false)
            element("q", Long.serializer().descriptor, isOptional = false)
        }

    public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        PendingTelemetryEvent.childSerializers()[1],
        Long.serializer()
    )

    public override fun deserialize(decoder: Decoder): PendingTelemetryEvent {
        val descriptor0 = descriptor
        var flag = true
        var index = 0
        var obj: String? = null
        var obj2: Any? = null
        // The default 0 never reaches a result, since input without q fails the mask check below.
        var l: Long = 0
        val compositeDecoder = decoder.beginStructure(descriptor0)
        val list = PendingTelemetryEvent.childSerializers()
        // Bitmask of elements seen: 1 event, 2 properties, 4 timestamp.
        var i = 0
        var obj3: Any? = null
        while (flag) {
            // decodeElementIndex returns -1 once the structure has no more elements; formats such
            // as JSON may return indices in any order, hence the loop.
            val indexElement = compositeDecoder.decodeElementIndex(descriptor0)
            if (indexElement == -1) {
                flag = false
            } else if (indexElement == 0) {
                obj = compositeDecoder.decodeStringElement(descriptor0, 0)
                i = i or 1
            } else if (indexElement == 1) {
                // The previous obj3 is passed as the old value, so a repeated properties key
                // decodes again with that value on hand; later values of event or q simply
                // overwrite.
                obj3 = compositeDecoder.decodeSerializableElement(descriptor0, 1, list[1], obj3)
                i = i or 2
            } else if (indexElement == 2) {
                l = compositeDecoder.decodeLongElement(descriptor0, 2)
                i = i or 4
            } else throw UnknownFieldException(indexElement)
        }
        obj2 = obj3
        // Worked example: input with event and properties but no q leaves i = 1 or 2 = 3, so the
        // check below reports element 2 as missing.
        index = i
        compositeDecoder.endStructure(descriptor0)
        // All three elements are required: a missing one fails decoding.
        if (index != 7) throwMissingFieldException(index, 7, descriptor0)
        // Reaching here means bit 1 was set, so obj holds a decoded string; the map cast is
        // unchecked.
        @Suppress("UNCHECKED_CAST")
        return PendingTelemetryEvent(obj!!, obj2 as Map<String, JsonElement>, l)
    }

    /**
     * Writes every element in index order, matching exactly what deserialize requires.
     */
    public override fun serialize(encoder: Encoder, value: PendingTelemetryEvent) {
        val descriptor0 = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor0)
        compositeEncoder.encodeStringElement(descriptor0, 0, value.event)
        @Suppress("UNCHECKED_CAST")
        compositeEncoder.encodeSerializableElement(
            descriptor0,
            1,
            PendingTelemetryEvent.childSerializers()[1] as KSerializer<Any?>,
            value.properties
        )
        compositeEncoder.encodeLongElement(descriptor0, 2, value.q)
        compositeEncoder.endStructure(descriptor0)
    }
}

/*
 * Converts ServerCapabilities to and from a structure of three optional, nullable Booleans:
 * fullRouting, udpProxy and quicProxy at indices 0, 1 and 2. Decoding fills only the flags present
 * in the input and leaves the rest null. Encoding writes each flag that is non-null, or all of
 * them when the format asks for defaults. The descriptor, childSerializers, both methods and the
 * constructor call share this index order.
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
object ServerCapabilitiesSerializer : GeneratedSerializer<ServerCapabilities> {
    /**
     * Count 3 must match the three addElement calls. Marking each element optional lets a payload
     * with no capability keys at all decode to ServerCapabilities(null, null, null).
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.model.ServerCapabilities", this, 3).also {
        it.addElement("fullRouting", isOptional = true)
        it.addElement("udpProxy", isOptional = true)
        it.addElement("quicProxy", isOptional = true)
    }

    /**
     * Nullable Boolean serializers, one per index, matching the Boolean? values handled below.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Boolean.serializer().nullable, Boolean.serializer().nullable, Boolean.serializer().nullable)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    override fun deserialize(decoder: Decoder): ServerCapabilities {
        val serialDesc = descriptor
        var composite = decoder.beginStructure(serialDesc)
        var flag = true
        var index = 0
        var bl: Boolean?
        var bl2: Boolean?
        var bl3: Boolean?
        bl = null
        bl2 = null
        bl3 = null
        // Ends when decodeElementIndex returns -1, and indices above 2 throw
        // UnknownFieldException. If a key is reported twice, the later value wins. For input with
        // only udpProxy = true, branch 1 runs and fullRouting and quicProxy stay null.
        while (flag) {
            when (val elementIndex = composite.decodeElementIndex(serialDesc)) {
                -1 -> flag = false
                0 -> {
                    bl = (composite.decodeNullableSerializableElement(serialDesc, 0, deserializer = Boolean.serializer(), previousValue = bl) as Boolean?)
                    index = index or 1
                }
                1 -> {
                    bl2 = (composite.decodeNullableSerializableElement(serialDesc, 1, deserializer = Boolean.serializer(), previousValue = bl2) as Boolean?)
                    index = index or 2
                }
                2 -> {
                    bl3 = (composite.decodeNullableSerializableElement(serialDesc, 2, deserializer = Boolean.serializer(), previousValue = bl3) as Boolean?)
                    index = index or 4
                }
                else -> throw UnknownFieldException(elementIndex)
            }
        }
        composite.endStructure(serialDesc)
        // Positional order 0, 1, 2 must match the descriptor, or flags would be swapped between
        // fields.
        return ServerCapabilities(bl, bl2, bl3)
    }

    override fun serialize(encoder: Encoder, value: ServerCapabilities) {
        val serialDesc = descriptor
        val composite = encoder.beginStructure(serialDesc)
        // Null flags are omitted unless the format encodes defaults, so a decoded value with
        // missing flags re-encodes without those keys.
        if (composite.shouldEncodeElementDefault(serialDesc, 0) || value.fullRouting != null) {
            composite.encodeNullableSerializableElement(serialDesc, 0, Boolean.serializer(), value.fullRouting)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 1) || value.udpProxy != null) {
            composite.encodeNullableSerializableElement(serialDesc, 1, Boolean.serializer(), value.udpProxy)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 2) || value.quicProxy != null) {
            composite.encodeNullableSerializableElement(serialDesc, 2, Boolean.serializer(), value.quicProxy)
        }

        composite.endStructure(serialDesc)
    }
}

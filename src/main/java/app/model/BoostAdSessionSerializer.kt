/*
 * Converts BoostAdSession to and from any kotlinx.serialization format as a six-element structure
 * addressed by element index. The descriptor fixes each element's name, index and optionality.
 * childSerializers lists the element serializers in that same index order, and deserialize and
 * serialize address elements by those indices, so the three must be changed together. Only
 * sessionId is required; every other element may be absent on input and is left out on output
 * while it is null, unless the format asks for defaults.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

@OptIn(InternalSerializationApi::class)
object BoostAdSessionSerializer : GeneratedSerializer<BoostAdSession> {
    /**
     * Element order here defines the indices 0 to 5 used in deserialize and serialize. The second
     * argument marks an element optional, so sessionId (false) is the only element whose absence
     * makes decoding fail.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.model.BoostAdSession", BoostAdSessionSerializer, 6).also { pluginClassDesc ->
                pluginClassDesc.addElement("sessionId", false)
                pluginClassDesc.addElement("status", true)
                pluginClassDesc.addElement("periodId", true)
                pluginClassDesc.addElement("expiresAtMillis", true)
                pluginClassDesc.addElement("settleDeadlineMillis", true)
                pluginClassDesc.addElement("grantId", true)
            }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Same order as the descriptor: index 0 is a non-null String, and indices 1 to 5 are
        // nullable String or Long serializers matching the decode and encode calls below.
        return arrayOf(String.serializer(), String.serializer().nullable, String.serializer().nullable, Long.serializer().nullable, Long.serializer().nullable, String.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): BoostAdSession {
        val descriptor = descriptor
        var status = null as String?
        var periodId = null as String?
        var expiresAtMillis = null as Long?
        var settleDeadlineMillis = null as Long?
        var grantId = null as String?
        var sessionId: String? = null
        // Bit set of the element indices that were read from the input
        var seen1 = 0
                var index = 0
                // Formats may report elements in any order, so the loop keeps reading indices
                // until DECODE_DONE and fills whichever local matches; if a format reports an
                // element twice, the later value is kept.
                val composite = decoder.beginStructure(descriptor)
                var shouldContinue = true
                while (shouldContinue) {
                    index = composite.decodeElementIndex(descriptor)
                    when (index) {
                        CompositeDecoder.DECODE_DONE -> shouldContinue = false
                        0 -> {
                            sessionId = composite.decodeStringElement(descriptor, 0)
                            seen1 = seen1 or 0x1;
                        }
                        1 -> {
                            status = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), status)
                            // Shifting by zero leaves seen1 unchanged, so this only sets bit 0x2;
                            // in general index i sets bit 1 shl i, so index 4 sets 0x10.
                            seen1 = seen1 ushr 0 shl 0 or 0x2;
                        }
                        2 -> {
                            periodId = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), periodId)
                            seen1 = seen1 ushr 0 shl 0 or 0x4;
                        }
                        3 -> {
                            expiresAtMillis = composite.decodeNullableSerializableElement(descriptor, 3, Long.serializer(), expiresAtMillis)
                            seen1 = seen1 ushr 0 shl 0 or 0x8;
                        }
                        4 -> {
                            settleDeadlineMillis = composite.decodeNullableSerializableElement(descriptor, 4, Long.serializer(), settleDeadlineMillis)
                            seen1 = seen1 ushr 0 shl 0 or 0x10;
                        }
                        5 -> {
                            grantId = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), grantId)
                            seen1 = seen1 ushr 0 shl 0 or 0x20;
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
                composite.endStructure(descriptor)
                // 0x1 is the mask of required elements, here just sessionId. If it was never read,
                // throwMissingFieldException reports it by name from the descriptor, which is why
                // the sessionId!! below cannot throw.
                if ((seen1 and 0x1) != 0x1) throwMissingFieldException(seen1, 0x1, descriptor)
                // Optional elements that never appeared stay null, so an input holding only
                // sessionId yields a session whose other five properties are null.
                return BoostAdSession(
            sessionId!!,
            status,
            periodId,
            expiresAtMillis,
            settleDeadlineMillis,
            grantId,
        )
    }

    override fun serialize(encoder: Encoder, value: BoostAdSession) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // sessionId has no default and is written unconditionally.
        output.encodeStringElement(descriptor, 0, value.sessionId)
        // A null status is skipped unless the encoder's shouldEncodeElementDefault asks for
        // defaults; absent elements decode back to null, so skipping loses nothing. For example,
        // status = null and grantId = "g" writes only sessionId and grantId.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.status != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.status)
        }

        if (output.shouldEncodeElementDefault(descriptor, 2) || value.periodId != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.periodId)
        }

        if (output.shouldEncodeElementDefault(descriptor, 3) || value.expiresAtMillis != null) {
            output.encodeNullableSerializableElement(descriptor, 3, Long.serializer(), value.expiresAtMillis)
        }

        if (output.shouldEncodeElementDefault(descriptor, 4) || value.settleDeadlineMillis != null) {
            output.encodeNullableSerializableElement(descriptor, 4, Long.serializer(), value.settleDeadlineMillis)
        }

        if (output.shouldEncodeElementDefault(descriptor, 5) || value.grantId != null) {
            output.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.grantId)
        }

        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        // BoostAdSession takes no type parameters, so there are no argument serializers to report.
        return emptyArray()
    }
}

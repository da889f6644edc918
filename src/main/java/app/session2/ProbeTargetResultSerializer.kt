/*
 * Converts ProbeTargetResult to and from serialized form with kotlinx.serialization. The
 * descriptor's element indexes 0 to 2 (url, success, elapsedMillis) link childSerializers,
 * deserialize and serialize, so all four must stay in the same order.
 */
package app.session2

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * [ProbeTargetResult] 的 kotlinx.serialization 代码生成序列化器。
 */
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object ProbeTargetResultSerializer : GeneratedSerializer<ProbeTargetResult> {

    /**
     * The serial name is written into the descriptor, and the count of 3 must match the number of
     * addElement calls below.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.elteto.app.ProbeTargetResult", this, 3
    ).apply {
        addElement("url", false)
        addElement("success", false)
        addElement("elapsedMillis", false)
    }

    /**
     * Array positions match the element indexes, so reordering here without changing the
     * descriptor breaks format-generic tooling.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        Boolean.serializer(),
        Long.serializer()
    )

    override fun deserialize(decoder: Decoder): ProbeTargetResult {
        val dec = decoder.beginStructure(descriptor)
        var url: String? = null
        // Only url is checked for absence. A missing success or elapsedMillis decodes silently as
        // false or 0.
        var success = false
        var elapsedMillis = 0L
        // Elements may arrive in any order until DECODE_DONE. If a key repeats, the last value
        // wins.
        loop@ while (true) {
            when (val i = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> url = dec.decodeStringElement(descriptor, 0)
                1 -> success = dec.decodeBooleanElement(descriptor, 1)
                2 -> elapsedMillis = dec.decodeLongElement(descriptor, 2)
                else -> throw UnknownFieldException(i)
            }
        }
        // endStructure runs before the missing-field check, so an input without url still consumes
        // the whole structure before throwing.
        dec.endStructure(descriptor)
        return ProbeTargetResult(
            url = url ?: throw MissingFieldException("url", descriptor.serialName),
            success = success,
            elapsedMillis = elapsedMillis
        )
    }

    /**
     * Writes every field in index order, with no defaults skipped.
     */
    override fun serialize(encoder: Encoder, value: ProbeTargetResult) {
        val enc = encoder.beginStructure(descriptor)
        enc.encodeStringElement(descriptor, 0, value.url)
        enc.encodeBooleanElement(descriptor, 1, value.success)
        enc.encodeLongElement(descriptor, 2, value.elapsedMillis)
        enc.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

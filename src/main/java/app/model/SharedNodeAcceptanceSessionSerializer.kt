/*
 * Hand-written kotlinx serializer for SharedNodeAcceptanceSession with three required string
 * fields. Serialize always writes all three, in index order, without skipping any. Deserialize
 * gathers them in any order into nullable locals and rejects an unknown index or any field that
 * never appeared.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object SharedNodeAcceptanceSessionSerializer : KSerializer<SharedNodeAcceptanceSession> {
    /**
     * All three elements are non-optional, so the descriptor tells formats that each key must be
     * present.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.SharedNodeAcceptanceSession") {
        element<String>("id", isOptional = false)
        element<String>("expiresAt", isOptional = false)
        element<String>("snapshotDigest", isOptional = false)
    }

    override fun serialize(encoder: Encoder, value: SharedNodeAcceptanceSession) {
        val composite = encoder.beginStructure(descriptor)
        // Fields are written unconditionally, with no default skipping, because none of them has a
        // default.
        composite.encodeStringElement(descriptor, 0, value.id)
        composite.encodeStringElement(descriptor, 1, value.expiresAt)
        composite.encodeStringElement(descriptor, 2, value.snapshotDigest)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): SharedNodeAcceptanceSession {
        val composite = decoder.beginStructure(descriptor)
        // Null here means the key has not been seen yet, since a decoded string is never null.
        var id: String? = null
        var expiresAt: String? = null
        var snapshotDigest: String? = null
        // Input order is free. A repeated key overwrites the earlier value.
        while (true) when (val index = composite.decodeElementIndex(descriptor)) {
            CompositeDecoder.DECODE_DONE -> break
            0 -> id = composite.decodeStringElement(descriptor, 0)
            1 -> expiresAt = composite.decodeStringElement(descriptor, 1)
            2 -> snapshotDigest = composite.decodeStringElement(descriptor, 2)
            else -> throw UnknownFieldException(index)
        }
        composite.endStructure(descriptor)
        // The fields are checked in order, so when several are absent, the exception names the
        // first missing one, id before expiresAt before snapshotDigest.
        return SharedNodeAcceptanceSession(
            id = id ?: throw MissingFieldException("id", descriptor.serialName),
            expiresAt = expiresAt ?: throw MissingFieldException("expiresAt", descriptor.serialName),
            snapshotDigest = snapshotDigest ?: throw MissingFieldException("snapshotDigest", descriptor.serialName)
        )
    }
}

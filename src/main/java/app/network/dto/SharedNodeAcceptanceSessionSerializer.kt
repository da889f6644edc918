/*
 * Converts SharedNodeAcceptanceSessionDto to and from three optional nullable strings: id,
 * expires_at and snapshot_digest. deserialize accepts them in any order, stores each in a local
 * and sets bit 0x01, 0x02 or 0x04 as each arrives. It then hands that mask and the three values to
 * the DTO constructor with no required-field check. serialize emits only non-null elements unless
 * the format requests defaults.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object SharedNodeAcceptanceSessionSerializer : GeneratedSerializer<SharedNodeAcceptanceSessionDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.SharedNodeAcceptanceSessionDto", this, 3).apply {
    addElement("id", true)
    addElement("expires_at", true)
    addElement("snapshot_digest", true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer.nullable, StringSerializer.nullable, StringSerializer.nullable)

  override fun deserialize(decoder: Decoder): SharedNodeAcceptanceSessionDto {
    val serialDecoder = decoder.beginStructure(descriptor)
    // The bit records presence, not value: snapshot_digest sent as an explicit null still sets
    // 0x04 while leaving the local null.
    var bitMask: Int = 0
    var localId: String? = null
    var localExpiresAt: String? = null
    var localSnapshotDigest: String? = null
    var resolved = false
    while (!resolved) {
      // Elements arrive in any order; -1 ends the loop, and an index outside 0..2 throws
      // UnknownFieldException.
      when (val index = serialDecoder.decodeElementIndex(descriptor)) {
        -1 -> resolved = true
        0 -> {
          localId = serialDecoder.decodeNullableSerializableElement(descriptor, 0, StringSerializer, localId).also { bitMask = bitMask or 0x01 }
        }
        1 -> {
          localExpiresAt = serialDecoder.decodeNullableSerializableElement(descriptor, 1, StringSerializer, localExpiresAt).also { bitMask = bitMask or 0x02 }
        }
        2 -> {
          localSnapshotDigest = serialDecoder.decodeNullableSerializableElement(descriptor, 2, StringSerializer, localSnapshotDigest).also { bitMask = bitMask or 0x04 }
        }
        else -> throw UnknownFieldException(index)
      }
    }
    serialDecoder.endStructure(descriptor)
    // Example: input carrying id and snapshot_digest gives 0x01 or 0x04 = 0x05, with expiresAt
    // null.
    return SharedNodeAcceptanceSessionDto(bitMask, localId, localExpiresAt, localSnapshotDigest)
  }

  override fun serialize(encoder: Encoder, value: SharedNodeAcceptanceSessionDto) {
    val serialEncoder = encoder.beginStructure(descriptor)
    // Elements are written in index order 0, 1, 2, and each is skipped when null under a format
    // that leaves defaults out.
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 0) || value.id != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.id)
    }
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 1) || value.expiresAt != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.expiresAt)
    }
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 2) || value.snapshotDigest != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.snapshotDigest)
    }
    serialEncoder.endStructure(descriptor)
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}

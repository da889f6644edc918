/*
 * Converts GrowthReactivationOfferDto to and from a structure of seven elements, of which only id
 * is required. The descriptor's element order, childSerializers, the decode branches and the seen
 * bits all share indices 0 to 6. Decoding reads id as a plain string and the other six through
 * nullable serializers, then builds the object with null for any element whose bit stayed clear.
 * Encoding writes id first, then writes each optional element only when it is non-null or the
 * encoder asks for defaults.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@InternalSerializationApi
@OptIn(ExperimentalSerializationApi::class)
object GrowthReactivationOfferDtoSerializer : GeneratedSerializer<GrowthReactivationOfferDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
    "com.elteto.core.network.GrowthReactivationOfferDto", this, 7
  ).apply {
    addElement("id", false)
    // Elements 1 to 6 are optional, so they may be absent from input without a missing-field
    // error.
    addElement("reward_bytes", true)
    addElement("expires_at", true)
    addElement("title", true)
    addElement("message", true)
    addElement("bytes", true)
    addElement("claim_expires_at", true)
  }

  /**
   * Order matches the descriptor: id as String, reward_bytes and bytes as nullable Long, and the
   * other four as nullable String.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Long.serializer().nullable,
      String.serializer().nullable, String.serializer().nullable, String.serializer().nullable,
      Long.serializer().nullable, String.serializer().nullable)

  override fun deserialize(decoder: Decoder): GrowthReactivationOfferDto {
    val dec = decoder.beginStructure(descriptor)
    var decoding = true
    var id: String? = null
    var rewardBytes: Long? = null
    var expiresAt: String? = null
    var title: String? = null
    var message: String? = null
    var bytes: Long? = null
    var claimExpiresAt: String? = null
    // Element i sets bit 1 shl i, from 0x1 for id up to 0x40 for claim_expires_at.
    var seen = 0
    while (decoding) {
      when (val index = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> {
          decoding = false
        }

        0 -> {
          id = dec.decodeStringElement(descriptor, 0)
          seen = seen or 0x1
        }
        1 -> {
          // Nullable element decoding lets an explicit null be read, and that still sets the
          // element's bit.
          rewardBytes = dec.decodeNullableSerializableElement(
            descriptor, 1, Long.serializer()
          , rewardBytes
          )
          seen = seen or 0x2
        }
        2 -> {
          expiresAt = dec.decodeNullableSerializableElement(
            descriptor, 2, String.serializer()
          , expiresAt
          )
          seen = seen or 0x4
        }
        3 -> {
          title = dec.decodeNullableSerializableElement(
            descriptor, 3, String.serializer()
          , title
          )
          seen = seen or 0x8
        }
        4 -> {
          message = dec.decodeNullableSerializableElement(
            descriptor, 4, String.serializer()
          , message
          )
          seen = seen or 0x10
        }
        5 -> {
          bytes = dec.decodeNullableSerializableElement(
            descriptor, 5, Long.serializer()
          , bytes
          )
          seen = seen or 0x20
        }
        6 -> {
          claimExpiresAt = dec.decodeNullableSerializableElement(
            descriptor, 6, String.serializer()
          , claimExpiresAt
          )
          seen = seen or 0x40
        }
        else -> throw UnknownFieldException(index)
      }
    }
    // The structure is closed before validation, so a missing id is reported only after all input
    // for the object has been consumed.
    dec.endStructure(descriptor)
    // Only "id" is required.
    if ((seen and 0x1) != 0x1) {
      throwMissingFieldException(seen, 0x1, descriptor)
    }
    // For input with only id and expires_at, seen is 0x05, so id and expiresAt come from the
    // locals and the other five fields come out null.
    return GrowthReactivationOfferDto(
      id = id!!,
      rewardBytes = if ((seen and 0x2) != 0) rewardBytes else null,
      expiresAt = if ((seen and 0x4) != 0) expiresAt else null,
      title = if ((seen and 0x8) != 0) title else null,
      message = if ((seen and 0x10) != 0) message else null,
      bytes = if ((seen and 0x20) != 0) bytes else null,
      claimExpiresAt = if ((seen and 0x40) != 0) claimExpiresAt else null
    )
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()

  override fun serialize(encoder: Encoder, `value`: GrowthReactivationOfferDto) {
    val enc = encoder.beginStructure(descriptor)
    enc.encodeStringElement(descriptor, 0, `value`.id)
    // Each optional element follows the same rule: it is written when the encoder wants defaults
    // or the value is non-null. With Json's default settings a null rewardBytes is therefore left
    // out entirely rather than written as null.
    if (enc.shouldEncodeElementDefault(descriptor, 1) || `value`.rewardBytes != null) {
      enc.encodeNullableSerializableElement(descriptor, 1, Long.serializer(), `value`.rewardBytes)
    }
    if (enc.shouldEncodeElementDefault(descriptor, 2) || `value`.expiresAt != null) {
      enc.encodeNullableSerializableElement(descriptor, 2, String.serializer(), `value`.expiresAt)
    }
    if (enc.shouldEncodeElementDefault(descriptor, 3) || `value`.title != null) {
      enc.encodeNullableSerializableElement(descriptor, 3, String.serializer(), `value`.title)
    }
    if (enc.shouldEncodeElementDefault(descriptor, 4) || `value`.message != null) {
      enc.encodeNullableSerializableElement(descriptor, 4, String.serializer(), `value`.message)
    }
    if (enc.shouldEncodeElementDefault(descriptor, 5) || `value`.bytes != null) {
      enc.encodeNullableSerializableElement(descriptor, 5, Long.serializer(), `value`.bytes)
    }
    if (enc.shouldEncodeElementDefault(descriptor, 6) || `value`.claimExpiresAt != null) {
      enc.encodeNullableSerializableElement(descriptor, 6, String.serializer(), `value`.claimExpiresAt)
    }
    enc.endStructure(descriptor)
  }
}

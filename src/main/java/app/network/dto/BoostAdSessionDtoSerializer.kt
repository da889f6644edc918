/*
 * Serializes and deserializes BoostAdSessionDto as a structure of six optional, nullable string
 * fields under snake_case keys. The descriptor built in init fixes each field's element index,
 * from 0 for session_id to 5 for grant_id. childSerializers, deserialize and serialize all rely on
 * that same index order, so adding, removing or reordering a field means changing all four places
 * together. Decoding fills local variables and records each key it sees in a bitmask, then builds
 * the DTO once the structure ends. Encoding writes only non-null fields unless the format asks for
 * defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.builtins.nullable

public object BoostAdSessionDtoSerializer : GeneratedSerializer<BoostAdSessionDto> {
  override val descriptor: SerialDescriptor

  init {
    // The 6 is the element count and must equal the number of addElement calls below.
    val builder = PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostAdSessionDto",
        this, 6)
    // Marking every element optional lets a payload with any subset of these keys decode without a
    // missing-field error.
    builder.addElement("session_id", isOptional = true)
    builder.addElement("status", isOptional = true)
    builder.addElement("period_id", isOptional = true)
    builder.addElement("expires_at", isOptional = true)
    builder.addElement("settle_deadline", isOptional = true)
    builder.addElement("grant_id", isOptional = true)
    descriptor = builder
  }

  /**
   * Position i here must be the serializer for descriptor element i. Each one is nullable, so an
   * explicit null value is accepted for any key.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf(
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
    )
  }

  override fun deserialize(decoder: Decoder): BoostAdSessionDto {
    val descriptor = descriptor
    var local0: String? = null
    var local1: String? = null
    var local2: String? = null
    var local3: String? = null
    var local4: String? = null
    var local5: String? = null
    // Bit i is set once element i has been decoded. For example, 0x1 is session_id and 0x20 is
    // grant_id.
    var seen: Int = 0
    val composite = decoder.beginStructure(descriptor)
    while (true) {
      // Returns the descriptor index of the next key, or DECODE_DONE once the structure is
      // exhausted. Any other index throws UnknownFieldException.
      val index = composite.decodeElementIndex(descriptor)
      when (index) {
        CompositeDecoder.DECODE_DONE -> break
          0 -> {
              // The current local is passed in as the previous value. If a key repeats, the later
              // occurrence overwrites the local.
              local0 = composite.decodeNullableSerializableElement(descriptor, 0, StringSerializer, local0)
            seen = seen or 0x1
          }
          1 -> {
              local1 = composite.decodeNullableSerializableElement(descriptor, 1, StringSerializer, local1)
            seen = seen or 0x2
          }
          2 -> {
              local2 = composite.decodeNullableSerializableElement(descriptor, 2, StringSerializer, local2)
            seen = seen or 0x4
          }
          3 -> {
              local3 = composite.decodeNullableSerializableElement(descriptor, 3, StringSerializer, local3)
            seen = seen or 0x8
          }
          4 -> {
              local4 = composite.decodeNullableSerializableElement(descriptor, 4, StringSerializer, local4)
            seen = seen or 0x10
          }
          5 -> {
              local5 = composite.decodeNullableSerializableElement(descriptor, 5, StringSerializer, local5)
            seen = seen or 0x20
          }
          else -> throw UnknownFieldException(index)
      }
    }
    composite.endStructure(descriptor)
    // Fields whose bit is clear fall back to null. With seen = 0x5, only session_id and period_id
    // carry decoded values and the other four are null.
    return BoostAdSessionDto(
        sessionId = if (seen and 0x1 == 0) null else local0,
        status = if (seen and 0x2 == 0) null else local1,
        periodId = if (seen and 0x4 == 0) null else local2,
        expiresAt = if (seen and 0x8 == 0) null else local3,
        settleDeadline = if (seen and 0x10 == 0) null else local4,
        grantId = if (seen and 0x20 == 0) null else local5,
    )
  }

  override fun serialize(encoder: Encoder, `value`: BoostAdSessionDto) {
    val descriptor = descriptor
    val composite = encoder.beginStructure(descriptor)
    // An element is written when it is non-null or when the encoder says defaults should be
    // encoded. Otherwise a null field is left out entirely instead of being written as null.
    if (composite.shouldEncodeElementDefault(descriptor, 0) || value.sessionId != null) {
      composite.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.sessionId)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 1) || value.status != null) {
      composite.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.status)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 2) || value.periodId != null) {
      composite.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.periodId)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 3) || value.expiresAt != null) {
      composite.encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.expiresAt)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 4) || value.settleDeadline != null) {
      composite.encodeNullableSerializableElement(descriptor, 4, StringSerializer, value.settleDeadline)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 5) || value.grantId != null) {
      composite.encodeNullableSerializableElement(descriptor, 5, StringSerializer, value.grantId)
    }
    composite.endStructure(descriptor)
  }

  /**
   * The DTO has no type parameters, so there are no serializers to supply for them.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}

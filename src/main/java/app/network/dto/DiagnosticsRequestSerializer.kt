/*
 * Converts DiagnosticsRequestDto to and from a structure of four optional nullable strings: id,
 * status, verbose_until and expires_at. deserialize reads elements in whatever order the decoder
 * yields them, keeps each in a local and sets one bit per element seen. It then passes that mask
 * to the DTO constructor ahead of the values. serialize writes each element only when it is
 * non-null or the format asks for default values.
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

object DiagnosticsRequestSerializer : GeneratedSerializer<DiagnosticsRequestDto> {
  /**
   * Every element is flagged optional, so deserialize performs no missing-field check, and an
   * empty object yields all-null values with bitMask 0.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.DiagnosticsRequestDto", this, 4).apply {
    addElement("id", true)
    addElement("status", true)
    addElement("verbose_until", true)
    addElement("expires_at", true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer.nullable, StringSerializer.nullable, StringSerializer.nullable, StringSerializer.nullable)

  override fun deserialize(decoder: Decoder): DiagnosticsRequestDto {
    val serialDecoder = decoder.beginStructure(descriptor)
    // A bit is set whenever its element appears, even as an explicit null, so the mask separates a
    // key sent as null from one left out.
    var bitMask: Int = 0
    var localId: String? = null
    var localStatus: String? = null
    var localVerboseUntil: String? = null
    var localExpiresAt: String? = null
    var resolved = false
    // The loop ends on -1 from decodeElementIndex; an index other than 0..3 throws
    // UnknownFieldException.
    while (!resolved) {
      when (val index = serialDecoder.decodeElementIndex(descriptor)) {
        -1 -> resolved = true
        0 -> {
          localId = serialDecoder.decodeNullableSerializableElement(descriptor, 0, StringSerializer, localId).also { bitMask = bitMask or 0x01 }
        }
        1 -> {
          localStatus = serialDecoder.decodeNullableSerializableElement(descriptor, 1, StringSerializer, localStatus).also { bitMask = bitMask or 0x02 }
        }
        2 -> {
          localVerboseUntil = serialDecoder.decodeNullableSerializableElement(descriptor, 2, StringSerializer, localVerboseUntil).also { bitMask = bitMask or 0x04 }
        }
        3 -> {
          localExpiresAt = serialDecoder.decodeNullableSerializableElement(descriptor, 3, StringSerializer, localExpiresAt).also { bitMask = bitMask or 0x08 }
        }
        else -> throw UnknownFieldException(index)
      }
    }
    serialDecoder.endStructure(descriptor)
    // Example: input with only status and expires_at gives 0x02 or 0x08 = 0x0A, with id and
    // verboseUntil null.
    return DiagnosticsRequestDto(bitMask, localId, localStatus, localVerboseUntil, localExpiresAt)
  }

  override fun serialize(encoder: Encoder, value: DiagnosticsRequestDto) {
    val serialEncoder = encoder.beginStructure(descriptor)
    // Under Json's default settings a null id is omitted from output; with encodeDefaults enabled
    // it is written as null.
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 0) || value.id != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.id)
    }
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 1) || value.status != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.status)
    }
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 2) || value.verboseUntil != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.verboseUntil)
    }
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 3) || value.expiresAt != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.expiresAt)
    }
    serialEncoder.endStructure(descriptor)
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}

/*
 * Converts BoostPromptRequestDto to and from a two-element structure: kind first, then event_id.
 * The descriptor fixes the element indices. childSerializers, the decode branches and the encode
 * calls all address elements by those indices, so they must change together. Decoding gathers
 * values into locals, records which ones arrived in a bitmask, and rejects input that lacks kind.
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
object BoostPromptRequestDtoSerializer : GeneratedSerializer<BoostPromptRequestDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
    "com.elteto.core.network.BoostPromptRequestDto", this, 2
  ).apply {
    // Marked non-optional, so a missing kind fails decoding, while event_id below is optional and
    // may be absent.
    addElement("kind", false)
    addElement("event_id", true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer().nullable)

  override fun deserialize(decoder: Decoder): BoostPromptRequestDto {
    val dec = decoder.beginStructure(descriptor)
    var decoding = true
    var kind: String? = null
    var eventId: String? = null
    // Bit 0x1 marks kind and bit 0x2 marks event_id as read, so input {"kind":"x"} leaves seen at
    // 0x1.
    var seen = 0
    while (decoding) {
      when (val index = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> {
          decoding = false
        }

        0 -> {
          kind = dec.decodeStringElement(descriptor, 0)
          seen = seen or 0x1
        }
        1 -> {
          // Decoding through the nullable path accepts an explicit null, which sets eventId to
          // null but still sets its bit.
          eventId = dec.decodeNullableSerializableElement(
            descriptor, 1, String.serializer()
          , eventId
          )
          seen = seen or 0x2
        }
        else -> throw UnknownFieldException(index)
      }
    }
    dec.endStructure(descriptor)
    // Only "kind" is required.
    if ((seen and 0x1) != 0x1) {
      throwMissingFieldException(seen, 0x1, descriptor)
    }
    // kind!! cannot throw here because the mask check above already rejected input without kind.
    return BoostPromptRequestDto(
      kind = kind!!,
      eventId = if ((seen and 0x2) != 0) eventId else null
    )
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()

  override fun serialize(encoder: Encoder, `value`: BoostPromptRequestDto) {
    val enc = encoder.beginStructure(descriptor)
    enc.encodeStringElement(descriptor, 0, `value`.kind)
    // "event_id" is written only when it has a value.
    if (`value`.eventId != null) {
      enc.encodeNullableSerializableElement(descriptor, 1, String.serializer(), `value`.eventId)
    }
    enc.endStructure(descriptor)
  }
}

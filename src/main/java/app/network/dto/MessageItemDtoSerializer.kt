/*
 * Converts MessageItemDto to and from a structured format, mapping twelve keys to element indices
 * 0 to 11. id, category, title and body are required non-null strings. is_read is a plain Boolean
 * defaulting to false, and the other elements are optional and nullable. deserialize records in a
 * bitmask which required elements arrived and rejects input lacking any of them before building
 * the object. serialize always writes the four required strings and writes the others only when
 * they differ from their defaults or the encoder asks for defaults.
 */
package app.network.dto

import serial.InternalSerializationApi
import serial.KSerializer
import serial.UnknownFieldException
import serial.builtins.nullable
import serial.descriptor.SerialDescriptor
import serial.encoding.CompositeDecoder.Companion.DECODE_DONE
import serial.encoding.Decoder
import serial.encoding.Encoder
import serial.encoding.decodeStructure
import serial.encoding.encodeStructure
import serial.internal.BooleanSerializer
import serial.internal.GeneratedSerializer
import serial.internal.PluginGeneratedSerialDescriptor
import serial.internal.StringSerializer
import serial.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object MessageItemDtoSerializer : GeneratedSerializer<MessageItemDto> {

  /**
   * The second argument flags optionality. false for id, category, title and body makes their
   * absence an error when decoding, while true lets the other keys be left out.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.MessageItemDto", this, 12).apply {
    addElement("id", false)
    addElement("scope", true)
    addElement("category", false)
    addElement("priority", true)
    addElement("title", false)
    addElement("summary", true)
    addElement("body", false)
    addElement("deeplink", true)
    addElement("is_read", true)
    addElement("published_at", true)
    addElement("expires_at", true)
    addElement("cta", true)
  }

  /**
   * Order must match the descriptor. The required strings and is_read use non-nullable serializers
   * and the rest use nullable ones, with cta delegated to MessageActionDtoSerializer.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf(
      StringSerializer,
      StringSerializer.nullable,
      StringSerializer,
      StringSerializer.nullable,
      StringSerializer,
      StringSerializer.nullable,
      StringSerializer,
      StringSerializer.nullable,
      BooleanSerializer,
      StringSerializer.nullable,
      StringSerializer.nullable,
      MessageActionDtoSerializer.nullable,
    )
  }

  override fun deserialize(decoder: Decoder): MessageItemDto = decoder.decodeStructure(descriptor) {
    // Bit i of seen is set when required element i is read: id sets 0x1, category 0x4, title 0x10
    // and body 0x40, together 0x55. If title is missing, seen ends as 0x45. Since 0x45 and 0x55
    // gives 0x45, which differs from 0x55, throwMissingFieldException is raised.
    var seen = 0
    var id: String? = null
    var scope: String? = null
    var category: String? = null
    var priority: String? = null
    var title: String? = null
    var summary: String? = null
    var body: String? = null
    var deeplink: String? = null
    // Starts at false, so input without is_read yields an unread message.
    var isRead = false
    var publishedAt: String? = null
    var expiresAt: String? = null
    var cta: MessageActionDto? = null

    while (true) {
      when (val w = decodeElementIndex(descriptor)) {
        DECODE_DONE -> break

        0 -> { id = decodeStringElement(descriptor, 0); seen = seen or 0x1 }
        1 -> scope = decodeNullableSerializableElement(descriptor, 1, StringSerializer, scope)
        2 -> { category = decodeStringElement(descriptor, 2); seen = seen or 0x4 }
        3 -> priority = decodeNullableSerializableElement(descriptor, 3, StringSerializer, priority)
        4 -> { title = decodeStringElement(descriptor, 4); seen = seen or 0x10 }
        5 -> summary = decodeNullableSerializableElement(descriptor, 5, StringSerializer, summary)
        6 -> { body = decodeStringElement(descriptor, 6); seen = seen or 0x40 }
        7 -> deeplink = decodeNullableSerializableElement(descriptor, 7, StringSerializer, deeplink)
        8 -> isRead = decodeBooleanElement(descriptor, 8)
        9 -> publishedAt = decodeNullableSerializableElement(descriptor, 9, StringSerializer, publishedAt)
        10 -> expiresAt = decodeNullableSerializableElement(descriptor, 10, StringSerializer, expiresAt)
        11 -> cta = decodeNullableSerializableElement(descriptor, 11, MessageActionDtoSerializer, cta)

        else -> throw UnknownFieldException(w)
      }
    }
    // id, category, title and body have no default and must be present
    if ((seen and 0x55) != 0x55) throwMissingFieldException(seen, 0x55, descriptor)
    // The mask check above means id, category, title and body were each assigned by
    // decodeStringElement, which returns a non-null String, so the non-null assertions hold here.
    MessageItemDto(
      id = id!!,
      scope = scope,
      category = category!!,
      priority = priority,
      title = title!!,
      summary = summary,
      body = body!!,
      deeplink = deeplink,
      isRead = isRead,
      publishedAt = publishedAt,
      expiresAt = expiresAt,
      cta = cta,
    )
  }

  override fun serialize(encoder: Encoder, value: MessageItemDto) = encoder.encodeStructure(descriptor) {
    // Required strings are written unconditionally, which keeps the output decodable by the mask
    // check in deserialize.
    encodeStringElement(descriptor, 0, value.id)
    if (shouldEncodeElementDefault(descriptor, 1) || value.scope != null) encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.scope)
    encodeStringElement(descriptor, 2, value.category)
    if (shouldEncodeElementDefault(descriptor, 3) || value.priority != null) encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.priority)
    encodeStringElement(descriptor, 4, value.title)
    if (shouldEncodeElementDefault(descriptor, 5) || value.summary != null) encodeNullableSerializableElement(descriptor, 5, StringSerializer, value.summary)
    encodeStringElement(descriptor, 6, value.body)
    if (shouldEncodeElementDefault(descriptor, 7) || value.deeplink != null) encodeNullableSerializableElement(descriptor, 7, StringSerializer, value.deeplink)
    // false equals the default, so it is omitted unless defaults are requested. Decoding the
    // missing key gives false again.
    if (shouldEncodeElementDefault(descriptor, 8) || value.isRead) encodeBooleanElement(descriptor, 8, value.isRead)
    if (shouldEncodeElementDefault(descriptor, 9) || value.publishedAt != null) encodeNullableSerializableElement(descriptor, 9, StringSerializer, value.publishedAt)
    if (shouldEncodeElementDefault(descriptor, 10) || value.expiresAt != null) encodeNullableSerializableElement(descriptor, 10, StringSerializer, value.expiresAt)
    if (shouldEncodeElementDefault(descriptor, 11) || value.cta != null) encodeNullableSerializableElement(descriptor, 11, MessageActionDtoSerializer, value.cta)
  }

  /**
   * Returns an empty array because this serializer takes no type-argument serializers.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

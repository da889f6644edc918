/*
 * Reads and writes ReferralHistoryItem through kotlinx.serialization as three elements, of which
 * emailMasked and status are required and completedAt is optional and nullable. deserialize
 * gathers elements into slots in any order and sets a bit in flag for each one it reads. It then
 * rejects the input unless bits 0x1 and 0x2 are both set. serialize always writes the two required
 * strings and writes completedAt only when it is not null or when the format asks for defaults.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object ReferralHistoryItemSerializer : GeneratedSerializer<app.model.ReferralHistoryItem> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(serialName="com.elteto.core.model.ReferralHistoryItem",
  generatedSerializer=app.model.ReferralHistoryItemSerializer, elementsCount=3).apply {
    // Elements 0 and 1 are not optional, which is why the flag check after decoding demands both.
    this.addElement(elementName="emailMasked", isOptional=false)
    this.addElement(elementName="status", isOptional=false)
    this.addElement(elementName="completedAt", isOptional=true)
  }

  /**
   * Entries follow the descriptor order, and only completedAt accepts null.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, StringSerializer,
      StringSerializer.nullable)

  override fun deserialize(decoder: Decoder): ReferralHistoryItem = run {
    val dec = decoder.beginStructure(descriptor)
    // bitmask of the elements read from the input
    var flag = 0
    // Slots 0 and 1 start null even though those properties are non-null strings. A missing one
    // leaves its bit clear in flag and ends decoding with SerializationException.
    var slot0: String? = null
    var slot1: String? = null
    var slot2: String? = null
    mainloop@while (true) {
      when (val index = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break@mainloop
        0 -> {
          slot0 = dec.decodeStringElement(descriptor=descriptor, index=0)
          flag = flag or 0x1
        }

        1 -> {
          slot1 = dec.decodeStringElement(descriptor=descriptor, index=1)
          flag = flag or 0x2
        }

        2 -> {
          slot2 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=2, deserializer=StringSerializer, previousValue=slot2)
          flag = flag or 0x4
        }

        else -> throw UnknownFieldException(index)
      }
    }
    dec.endStructure(descriptor)
    // Masking with 0x3 keeps only the two required bits: input with just emailMasked gives flag
    // 0x1, so 0x1 != 0x3 and decoding throws, while input with all three elements gives 0x7, which
    // masks to 0x3 and passes.
    if (flag and 0x3 != 0x3) {
      throw SerializationException("Required field emailMasked or status is missing in ${descriptor.serialName}")
    }
    // The !! here cannot throw, because the check above proves that both slots were assigned from
    // decodeStringElement.
    ReferralHistoryItem(emailMasked=slot0!!, status=slot1!!,
      completedAt=slot2)
  }

  override fun serialize(encoder: Encoder, `value`: ReferralHistoryItem) = run {
    val enc = encoder.beginStructure(descriptor)
    // Required elements are written unconditionally, with no default check.
    enc.encodeStringElement(descriptor=descriptor, index=0, value=value.emailMasked)
    enc.encodeStringElement(descriptor=descriptor, index=1, value=value.status)
    // A null completedAt is left out unless the format asks for defaults.
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=2) || value.completedAt !=
   null) {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=2,
      serializer=StringSerializer, value=value.completedAt)
    }
    enc.endStructure(descriptor)
  }

  /**
   * The type has no type parameters, so this array is empty.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

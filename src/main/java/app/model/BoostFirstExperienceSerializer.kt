/*
 * Converts BoostFirstExperience to and from any kotlinx.serialization format, using one flat
 * structure of four elements. The descriptor, childSerializers, deserialize and serialize all use
 * the same indexes, 0 to 3, so a property added or moved has to change in all four together.
 * deserialize collects elements into local slots in whatever order the decoder reports them, then
 * builds the object once the input ends. serialize writes an element only when the format asks for
 * defaults or the value differs from false or null.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object BoostFirstExperienceSerializer : GeneratedSerializer<app.model.BoostFirstExperience> {
  /**
   * The serial name that formats see does not follow this class's Kotlin package, so renaming or
   * moving the class leaves encoded data unchanged.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
    serialName="com.elteto.core.model.BoostFirstExperience",
  generatedSerializer=app.model.BoostFirstExperienceSerializer, elementsCount=4).apply {
    // All four elements are optional, so input lacking any of them still decodes, and the missing
    // ones keep their slot's initial value.
    this.addElement(elementName="eligible", isOptional=true)
    this.addElement(elementName="reason", isOptional=true)
    this.addElement(elementName="durationSec", isOptional=true)
    this.addElement(elementName="autoActivate", isOptional=true)
  }

  /**
   * This order must match the descriptor indexes: reason and durationSec accept null, and the two
   * booleans do not.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(BooleanSerializer,
    StringSerializer.nullable,
    LongSerializer.nullable,
    BooleanSerializer)

  override fun deserialize(decoder: Decoder): BoostFirstExperience = run {
    val dec = decoder.beginStructure(descriptor)
    // bitmask of the elements read from the input
    var flag = 0
    // These initial values are what the object ends with for absent elements; for example, input
    // holding only eligible=true gives reason=null, durationSec=null and autoActivate=false.
    var slot0 = false
    var slot1: String? = null
    var slot2: Long? = null
    var slot3 = false
    // Runs until the decoder returns DECODE_DONE; if an index comes twice, the later value
    // overwrites the slot.
    mainloop@while (true) {
      // Any index outside 0 to 3 ends decoding with UnknownFieldException.
      when (val index = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> break@mainloop
        0 -> {
          slot0 = dec.decodeBooleanElement(descriptor=descriptor, index=0)
          flag = flag or 0x1
        }

        1 -> {
          slot1 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=1, deserializer=StringSerializer, previousValue=slot1)
          flag = flag or 0x2
        }

        2 -> {
          slot2 = dec.decodeNullableSerializableElement(descriptor=descriptor,
       index=2, deserializer=LongSerializer, previousValue=slot2)
          flag = flag or 0x4
        }

        3 -> {
          slot3 = dec.decodeBooleanElement(descriptor=descriptor, index=3)
          flag = flag or 0x8
        }

        else -> throw UnknownFieldException(index)
      }
    }
    // endStructure has to follow the loop and come before the object is built, so the decoder can
    // finish the structure it opened.
    dec.endStructure(descriptor)
    BoostFirstExperience(eligible=slot0, reason=slot1,
    durationSec=slot2, autoActivate=slot3)
  }

  override fun serialize(encoder: Encoder, `value`: BoostFirstExperience) = run {
    val enc = encoder.beginStructure(descriptor)
    // A default instance (false, null, null, false) writes no elements unless the format asks for
    // defaults.
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=0) || value.eligible) {
      enc.encodeBooleanElement(descriptor=descriptor, index=0, value=value.eligible)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=1) || value.reason != null)
      {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=1,
      serializer=StringSerializer, value=value.reason)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=2) || value.durationSec !=
   null) {
      enc.encodeNullableSerializableElement(descriptor=descriptor, index=2,
      serializer=LongSerializer, value=value.durationSec)
    }
    if (enc.shouldEncodeElementDefault(descriptor=descriptor, index=3) || value.autoActivate) {
      enc.encodeBooleanElement(descriptor=descriptor, index=3, value=value.autoActivate)
    }
    enc.endStructure(descriptor)
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

/*
 * Converts BoostAdDto to and from a structured format, mapping eleven snake_case keys to element
 * indices 0 to 10. The descriptor, childSerializers and the index branches in deserialize and
 * serialize all depend on the same order. A key added or moved therefore has to change in all four
 * places together. Every element is optional and nullable. Decoding fills only the keys present
 * and leaves the rest null. Encoding skips null values unless the encoder asks for defaults.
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
import serial.internal.IntSerializer
import serial.internal.LongSerializer
import serial.internal.PluginGeneratedSerialDescriptor
import serial.internal.StringSerializer

@OptIn(InternalSerializationApi::class)
object BoostAdDtoSerializer : GeneratedSerializer<BoostAdDto> {

  /**
   * Each element is marked optional by the second argument true, so input lacking a key is
   * accepted and the matching property stays null. The count 11 must equal the number of
   * addElement calls.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostAdDto", this, 11).apply {
    addElement("eligible", true)
    addElement("reason", true)
    addElement("duration_sec", true)
    addElement("daily_cap", true)
    addElement("cooldown_sec", true)
    addElement("region_tier", true)
    addElement("reserved", true)
    addElement("settled", true)
    addElement("remaining", true)
    addElement("ad_unit_id", true)
    addElement("next_eligible_at", true)
  }

  /**
   * Position i must hold the serializer for element i of the descriptor. For example, index 2
   * (duration_sec) is a nullable Long and index 3 (daily_cap) is a nullable Int.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf(
      BooleanSerializer.nullable,
      StringSerializer.nullable,
      LongSerializer.nullable,
      IntSerializer.nullable,
      LongSerializer.nullable,
      StringSerializer.nullable,
      IntSerializer.nullable,
      IntSerializer.nullable,
      IntSerializer.nullable,
      StringSerializer.nullable,
      StringSerializer.nullable,
    )
  }

  /**
   * Every property starts at null, so any key missing from the input yields null in the built
   * object.
   */
  override fun deserialize(decoder: Decoder): BoostAdDto = decoder.decodeStructure(descriptor) {
    var eligible: Boolean? = null
    var reason: String? = null
    var durationSec: Long? = null
    var dailyCap: Int? = null
    var cooldownSec: Long? = null
    var regionTier: String? = null
    var reserved: Int? = null
    var settled: Int? = null
    var remaining: Int? = null
    var adUnitId: String? = null
    var nextEligibleAt: String? = null

    // Reads element indices until the decoder reports DECODE_DONE. For input holding only
    // daily_cap set to 3, the loop sees index 3 once, sets dailyCap to 3 and ends, leaving the
    // other ten fields null.
    while (true) {
      when (val w = decodeElementIndex(descriptor)) {
        DECODE_DONE -> break

        // Each branch assigns the decoded value to its variable, so if a key repeats, the last
        // decoded value is kept.
        0 -> eligible = decodeNullableSerializableElement(descriptor, 0, BooleanSerializer, eligible)
        1 -> reason = decodeNullableSerializableElement(descriptor, 1, StringSerializer, reason)
        2 -> durationSec = decodeNullableSerializableElement(descriptor, 2, LongSerializer, durationSec)
        3 -> dailyCap = decodeNullableSerializableElement(descriptor, 3, IntSerializer, dailyCap)
        4 -> cooldownSec = decodeNullableSerializableElement(descriptor, 4, LongSerializer, cooldownSec)
        5 -> regionTier = decodeNullableSerializableElement(descriptor, 5, StringSerializer, regionTier)
        6 -> reserved = decodeNullableSerializableElement(descriptor, 6, IntSerializer, reserved)
        7 -> settled = decodeNullableSerializableElement(descriptor, 7, IntSerializer, settled)
        8 -> remaining = decodeNullableSerializableElement(descriptor, 8, IntSerializer, remaining)
        9 -> adUnitId = decodeNullableSerializableElement(descriptor, 9, StringSerializer, adUnitId)
        10 -> nextEligibleAt = decodeNullableSerializableElement(descriptor, 10, StringSerializer, nextEligibleAt)

        else -> throw UnknownFieldException(w)
      }
    }
    // No presence check is needed before building, because every constructor argument here accepts
    // null.
    BoostAdDto(
      eligible = eligible,
      reason = reason,
      durationSec = durationSec,
      dailyCap = dailyCap,
      cooldownSec = cooldownSec,
      regionTier = regionTier,
      reserved = reserved,
      settled = settled,
      remaining = remaining,
      adUnitId = adUnitId,
      nextEligibleAt = nextEligibleAt,
    )
  }

  /**
   * Writes an element when its value is non-null or when shouldEncodeElementDefault says the
   * format wants defaults. In the latter case a null is written explicitly instead of the key
   * being dropped.
   */
  override fun serialize(encoder: Encoder, value: BoostAdDto) = encoder.encodeStructure(descriptor) {
    if (shouldEncodeElementDefault(descriptor, 0) || value.eligible != null) encodeNullableSerializableElement(descriptor, 0, BooleanSerializer, value.eligible)
    if (shouldEncodeElementDefault(descriptor, 1) || value.reason != null) encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.reason)
    if (shouldEncodeElementDefault(descriptor, 2) || value.durationSec != null) encodeNullableSerializableElement(descriptor, 2, LongSerializer, value.durationSec)
    if (shouldEncodeElementDefault(descriptor, 3) || value.dailyCap != null) encodeNullableSerializableElement(descriptor, 3, IntSerializer, value.dailyCap)
    if (shouldEncodeElementDefault(descriptor, 4) || value.cooldownSec != null) encodeNullableSerializableElement(descriptor, 4, LongSerializer, value.cooldownSec)
    if (shouldEncodeElementDefault(descriptor, 5) || value.regionTier != null) encodeNullableSerializableElement(descriptor, 5, StringSerializer, value.regionTier)
    if (shouldEncodeElementDefault(descriptor, 6) || value.reserved != null) encodeNullableSerializableElement(descriptor, 6, IntSerializer, value.reserved)
    if (shouldEncodeElementDefault(descriptor, 7) || value.settled != null) encodeNullableSerializableElement(descriptor, 7, IntSerializer, value.settled)
    if (shouldEncodeElementDefault(descriptor, 8) || value.remaining != null) encodeNullableSerializableElement(descriptor, 8, IntSerializer, value.remaining)
    if (shouldEncodeElementDefault(descriptor, 9) || value.adUnitId != null) encodeNullableSerializableElement(descriptor, 9, StringSerializer, value.adUnitId)
    if (shouldEncodeElementDefault(descriptor, 10) || value.nextEligibleAt != null) encodeNullableSerializableElement(descriptor, 10, StringSerializer, value.nextEligibleAt)
  }

  /**
   * Returns an empty array because this serializer takes no type-argument serializers.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

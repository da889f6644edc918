/*
 * Converts MonetizationLifecycleDto to and from two optional elements: an Int trial_reminder_day
 * and a winback_days value held as List<String>. Element 1 has no serializer declared here. It
 * uses the one stored at index 1 of MonetizationLifecycleDto.childSerializers in childSerializers,
 * deserialize and serialize alike. deserialize records a bit per element seen and hands that mask
 * to the constructor with the decoded values.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object MonetizationLifecycleSerializer : GeneratedSerializer<MonetizationLifecycleDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.MonetizationLifecycleDto", this, 2).apply {
    addElement("trial_reminder_day", true)
    addElement("winback_days", true)
  }

  /**
   * childSerializers lists the nullable forms, while deserialize and serialize pass the plain ones
   * because the nullable element calls handle the null marker themselves.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Int.serializer().nullable, MonetizationLifecycleDto.childSerializers[1].nullable)

  override fun deserialize(decoder: Decoder): MonetizationLifecycleDto {
    val serialDecoder = decoder.beginStructure(descriptor)
    // Fetched once before the loop rather than on each element-1 decode.
    val serializers = MonetizationLifecycleDto.childSerializers
    var bitMask: Int = 0
    var localTrialReminderDay: Int? = null
    var localWinbackDays: List<String>? = null
    var resolved = false
    while (!resolved) {
      when (val index = serialDecoder.decodeElementIndex(descriptor)) {
        -1 -> resolved = true
        0 -> {
          localTrialReminderDay = serialDecoder.decodeNullableSerializableElement(descriptor, 0, Int.serializer(), localTrialReminderDay).also { bitMask = bitMask or 0x01 }
        }
        1 -> {
          // An index outside 0..1 falls to the else branch and throws UnknownFieldException.
          localWinbackDays = serialDecoder.decodeNullableSerializableElement(descriptor, 1, serializers[1], localWinbackDays).also { bitMask = bitMask or 0x02 }
        }
        else -> throw UnknownFieldException(index)
      }
    }
    serialDecoder.endStructure(descriptor)
    // Example: input with only winback_days gives bitMask 0x02 and trialReminderDay null; an empty
    // object gives 0 with both values null.
    return MonetizationLifecycleDto(bitMask, localTrialReminderDay, localWinbackDays)
  }

  override fun serialize(encoder: Encoder, value: MonetizationLifecycleDto) {
    val serialEncoder = encoder.beginStructure(descriptor)
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 0) || value.trialReminderDay != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 0, Int.serializer(), value.trialReminderDay)
    }
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 1) || value.winbackDays != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 1, MonetizationLifecycleDto.childSerializers[1], value.winbackDays)
    }
    serialEncoder.endStructure(descriptor)
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}

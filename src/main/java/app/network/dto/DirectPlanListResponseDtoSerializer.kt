/*
 * Converts DirectPlanListResponseDto to and from a one-element structure holding the plans list.
 * Both directions use the serializer at index 0 of DirectPlanListResponseDto.serializers, cast to
 * a List<DirectPlanDto> serializer. Decoding records in a one-bit mask whether plans arrived.
 * Encoding may omit the list when it is empty.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@InternalSerializationApi
@OptIn(ExperimentalSerializationApi::class)
object DirectPlanListResponseDtoSerializer : GeneratedSerializer<DirectPlanListResponseDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
    "com.elteto.core.network.DirectPlanListResponseDto", this, 1
  ).apply {
    // Optional, so input without plans decodes instead of raising a missing-field error.
    addElement("plans", true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(DirectPlanListResponseDto.serializers[0])

  @Suppress("UNCHECKED_CAST")
  override fun deserialize(decoder: Decoder): DirectPlanListResponseDto {
    val dec = decoder.beginStructure(descriptor)
    var decoding = true
    // Bit 0x1 is set once plans is read, and plans is the only element.
    var seen = 0
    var plans: List<DirectPlanDto>? = null
    while (decoding) {
      when (val index = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> {
          decoding = false
        }

        0 -> {
          // The earlier plans value, null on the first read, is handed to the decoder as the
          // previous value.
          plans = dec.decodeSerializableElement(
            descriptor, 0, DirectPlanListResponseDto.serializers[0] as KSerializer<List<DirectPlanDto>>
          , plans
          )
          seen = seen or 0x1
        }
        else -> throw UnknownFieldException(index)
      }
    }
    dec.endStructure(descriptor)
    // A missing "plans" element falls back to an empty list.
    return DirectPlanListResponseDto(
      plans = if ((seen and 0x1) != 0) plans!! else emptyList()
    )
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()

  @Suppress("UNCHECKED_CAST")
  override fun serialize(encoder: Encoder, `value`: DirectPlanListResponseDto) {
    val enc = encoder.beginStructure(descriptor)
    // Writes plans when the encoder asks for defaults or the list is non-empty. With Json's
    // default settings an empty list is left out and a one-plan list is written.
    if (enc.shouldEncodeElementDefault(descriptor, 0) || `value`.plans != emptyList<DirectPlanDto>()) {
      enc.encodeSerializableElement(
        descriptor, 0, DirectPlanListResponseDto.serializers[0] as KSerializer<List<DirectPlanDto>>, `value`.plans
      )
    }
    enc.endStructure(descriptor)
  }
}

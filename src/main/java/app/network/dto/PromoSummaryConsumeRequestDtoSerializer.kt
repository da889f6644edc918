@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Generated serializer class implementation.
 */
@OptIn(InternalSerializationApi::class)
public object PromoSummaryConsumeRequestDtoSerializer : GeneratedSerializer<PromoSummaryConsumeRequestDto> {
  /**
   * The descriptor describes the serializable entity and can be useful for implementing generic encoders/decoders/transformers. It is required at runtime to determine the shape, kind, name, annotations and other features of the serializable data.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.PromoSummaryConsumeRequestDto",
      this, 1).apply {
    // Required, so input without "summary_id" fails in deserialize rather than producing a DTO
    // with no id.
    addElement("summary_id", isOptional = false)
  }

  /**
   * Returns child serializers.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      String.serializer(),
  )

  /**
   * Throws a missing field exception if the required summary_id was absent during decoding.
   */
  @Suppress(
      "DEPRECATION_ERROR",
      "DEPRECATION"
  )
  override fun deserialize(decoder: Decoder): PromoSummaryConsumeRequestDto {
    val descriptor: SerialDescriptor = this.descriptor
    val flag_1 = decoder.beginStructure(descriptor)
    var value_0: String? = null
    // Bit 0 is set once summary_id has been read, and the check after the loop uses it to detect a
    // missing key.
    var seen_0 = 0
    while (true) {
      val index_0 = flag_1.decodeElementIndex(descriptor)
      when (index_0) {
        DECODE_DONE -> break
        0 -> {
          value_0 = flag_1.decodeStringElement(descriptor, 0)
          seen_0 = seen_0 or (1 shl 0)
        }
        else -> throw UnknownFieldException(index_0)
      }
    }
    flag_1.endStructure(descriptor)
    // The mask 0b1 covers the single required field. For example, seen_0 = 0 throws here and
    // seen_0 = 1 passes, so the cast below never sees null.
    if ((seen_0 and 0b1) != 0b1) throwMissingFieldException(seen_0, 0b1, descriptor)
    return PromoSummaryConsumeRequestDto(
      summaryId = value_0 as String,
    )
  }

  @Suppress(
      "DEPRECATION_ERROR",
      "DEPRECATION"
  )
  override fun serialize(encoder: Encoder, `value`: PromoSummaryConsumeRequestDto) {
    val descriptor: SerialDescriptor = this.descriptor
    val flag_1 = encoder.beginStructure(descriptor)
    // Always written, since the field has no default that could be omitted.
    flag_1.encodeStringElement(descriptor, 0, value.summaryId)
    flag_1.endStructure(descriptor)
  }

  /**
   * Returns serializers for type parameters; this class has none.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

/*
 * Converts FeedbackResponseDto to and from a structured format, mapping message and feedbackId to
 * the keys message and feedback_id at indexes 0 and 1. The descriptor built in init drives both
 * directions, and serialize, deserialize and childSerializers must all keep that index order.
 */
package app.network.dto

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

public object FeedbackResponseDtoSerializer : kotlinx.serialization.internal.GeneratedSerializer<FeedbackResponseDto> {
  public override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor

  init {
    // The count 2 must match the two addElement calls; both keys are optional, so an empty object
    // decodes without a missing-field error.
    val serialDesc = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.elteto.core.network.FeedbackResponseDto", FeedbackResponseDtoSerializer, 2)
    serialDesc.addElement("message", true)
    serialDesc.addElement("feedback_id", true)
    descriptor = serialDesc
  }

  public override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, `value`: FeedbackResponseDto) {
    val serialDesc = descriptor
    val output = encoder.beginStructure(serialDesc)
    val tmp0_serialDesc = serialDesc
    // Each field is written when it is non-null or when the format asks for defaults; a null
    // feedbackId with defaults off produces no feedback_id key.
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 0) || `value`.message != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 0, kotlin.String.serializer(), `value`.message)
    }
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 1) || `value`.feedbackId != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 1, kotlin.String.serializer(), `value`.feedbackId)
    }
    output.endStructure(serialDesc)
  }

  public override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): FeedbackResponseDto {
    var local0: kotlin.String? = null
    var local1: kotlin.String? = null
    // seen1 gains 0b1 for message and 0b10 for feedback_id, so a payload holding only feedback_id
    // gives 0b10.
    var seen1: kotlin.Int = 0
    val serialDesc = descriptor
    var input: kotlinx.serialization.encoding.CompositeDecoder = decoder.beginStructure(serialDesc)
    var index: kotlin.Int = -2
    while (true) {
      index = input.decodeElementIndex(serialDesc)
      when (index) {
        0 -> {
          local0 = input.decodeNullableSerializableElement(serialDesc, 0, kotlin.String.serializer(), local0)
          seen1 = seen1 or 0b1
        }
        1 -> {
          local1 = input.decodeNullableSerializableElement(serialDesc, 1, kotlin.String.serializer(), local1)
          seen1 = seen1 or 0b10
        }
        -1 -> break
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }
    input.endStructure(serialDesc)
    // This constructor takes seen1 first, followed by the decoded values in index order.
    return FeedbackResponseDto(
       seen1, local0, local1)
  }

  /**
   * Index order here matches the descriptor: message, then feedback_id, both nullable.
   */
  public override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> = arrayOf<kotlinx.serialization.KSerializer<*>>(kotlin.String.serializer().nullable, kotlin.String.serializer().nullable)
}

/*
 * Converts GrowthConversionAttemptRequestDto to and from a structured format under the keys
 * traffic_state_version, surface and idempotency_key, at indexes 0 to 2. init builds the
 * descriptor once. serialize walks the properties in index order, and deserialize reads keys in
 * whatever order they arrive. childSerializers lists each property's serializer in that same
 * order.
 */
package app.network.dto

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

public object GrowthConversionAttemptRequestDtoSerializer : kotlinx.serialization.internal.GeneratedSerializer<GrowthConversionAttemptRequestDto> {
  public override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor

  init {
    // The element count 3 must equal the addElement calls, and true marks every key optional so
    // any subset of them decodes.
    val serialDesc = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.elteto.core.network.GrowthConversionAttemptRequestDto", GrowthConversionAttemptRequestDtoSerializer, 3)
    serialDesc.addElement("traffic_state_version", true)
    serialDesc.addElement("surface", true)
    serialDesc.addElement("idempotency_key", true)
    descriptor = serialDesc
  }

  public override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, `value`: GrowthConversionAttemptRequestDto) {
    val serialDesc = descriptor
    val output = encoder.beginStructure(serialDesc)
    val tmp0_serialDesc = serialDesc
    // trafficStateVersion is a Long, so values beyond the Int range round-trip; like the other
    // fields it is skipped when null unless the format encodes defaults.
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 0) || `value`.trafficStateVersion != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 0, kotlin.Long.serializer(), `value`.trafficStateVersion)
    }
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 1) || `value`.surface != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 1, kotlin.String.serializer(), `value`.surface)
    }
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 2) || `value`.idempotencyKey != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 2, kotlin.String.serializer(), `value`.idempotencyKey)
    }
    output.endStructure(serialDesc)
  }

  public override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): GrowthConversionAttemptRequestDto {
    var local0: kotlin.Long? = null
    var local1: kotlin.String? = null
    var local2: kotlin.String? = null
    // Bits set below are 0b1, 0b10 and 0b100 for indexes 0, 1 and 2; a body with only surface and
    // idempotency_key yields 0b110.
    var seen1: kotlin.Int = 0
    val serialDesc = descriptor
    var input: kotlinx.serialization.encoding.CompositeDecoder = decoder.beginStructure(serialDesc)
    var index: kotlin.Int = -2
    while (true) {
      // -1 means the object is finished and ends the loop; any index the descriptor does not
      // define throws UnknownFieldException.
      index = input.decodeElementIndex(serialDesc)
      when (index) {
        0 -> {
          local0 = input.decodeNullableSerializableElement(serialDesc, 0, kotlin.Long.serializer(), local0)
          seen1 = seen1 or 0b1
        }
        1 -> {
          local1 = input.decodeNullableSerializableElement(serialDesc, 1, kotlin.String.serializer(), local1)
          seen1 = seen1 or 0b10
        }
        2 -> {
          local2 = input.decodeNullableSerializableElement(serialDesc, 2, kotlin.String.serializer(), local2)
          seen1 = seen1 or 0b100
        }
        -1 -> break
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }
    input.endStructure(serialDesc)
    // An absent key leaves its local null, which is also that field's default.
    return GrowthConversionAttemptRequestDto(
       trafficStateVersion = local0, surface = local1, idempotencyKey = local2)
  }

  /**
   * All three serializers are nullable to match the nullable properties, listed in descriptor
   * index order.
   */
  public override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> = arrayOf<kotlinx.serialization.KSerializer<*>>(kotlin.Long.serializer().nullable, kotlin.String.serializer().nullable, kotlin.String.serializer().nullable)
}

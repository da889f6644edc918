/*
 * Converts AutoSelectPlanDto to and from a structured format such as JSON, mapping its eight
 * nullable properties to snake_case keys like total_budget_ms and parallel_probe. The descriptor
 * built in init fixes each key's index from 0 to 7. serialize, deserialize and childSerializers
 * all address fields by those same indexes, so the four places must change together. The nested
 * probe object goes through AutoSelectParallelProbeDtoSerializer, and the candidate list through
 * the DTO's cached serializer array.
 */
package app.network.dto

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

public object AutoSelectPlanDtoSerializer : kotlinx.serialization.internal.GeneratedSerializer<AutoSelectPlanDto> {
  public override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor

  init {
    // The final 8 is the element count and must equal the number of addElement calls below, or
    // index lookups fall out of step.
    val serialDesc = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.elteto.core.network.AutoSelectPlanDto", AutoSelectPlanDtoSerializer, 8)
    // The true argument marks each key optional, so input lacking any of these keys still decodes
    // instead of failing with a missing-field error.
    serialDesc.addElement("schema_version", true)
    serialDesc.addElement("pool", true)
    serialDesc.addElement("total_budget_ms", true)
    serialDesc.addElement("soft_notice_ms", true)
    serialDesc.addElement("per_attempt_timeout_ms", true)
    serialDesc.addElement("min_remaining_to_start_ms", true)
    serialDesc.addElement("parallel_probe", true)
    serialDesc.addElement("candidates", true)
    descriptor = serialDesc
  }

  public override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, `value`: AutoSelectPlanDto) {
    val serialDesc = descriptor
    val output = encoder.beginStructure(serialDesc)
    val tmp0_serialDesc = serialDesc
    val tmp1_cached = AutoSelectPlanDto.serializers
    // A null field is written only when the format asks for defaults to be encoded; with pool =
    // null and Json's encodeDefaults off, the pool key is left out entirely, while a non-null pool
    // is always written.
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 0) || `value`.schemaVersion != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 0, kotlin.Int.serializer(), `value`.schemaVersion)
    }
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 1) || `value`.pool != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 1, kotlin.String.serializer(), `value`.pool)
    }
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 2) || `value`.totalBudgetMillis != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 2, kotlin.Long.serializer(), `value`.totalBudgetMillis)
    }
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 3) || `value`.softNoticeMillis != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 3, kotlin.Long.serializer(), `value`.softNoticeMillis)
    }
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 4) || `value`.perAttemptTimeoutMillis != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 4, kotlin.Long.serializer(), `value`.perAttemptTimeoutMillis)
    }
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 5) || `value`.minRemainingToStartMillis != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 5, kotlin.Long.serializer(), `value`.minRemainingToStartMillis)
    }
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 6) || `value`.parallelProbe != null) {
      output.encodeNullableSerializableElement(tmp0_serialDesc, 6, AutoSelectParallelProbeDtoSerializer, `value`.parallelProbe)
    }
    if (output.shouldEncodeElementDefault(tmp0_serialDesc, 7) || `value`.candidates != null) {
      // Entry 7 of the cached serializers array handles the List<AutoSelectCandidateDto> in candidates.
      output.encodeNullableSerializableElement(tmp0_serialDesc, 7, tmp1_cached[7], `value`.candidates)
    }
    // Closes the object opened by beginStructure, which for JSON writes the closing brace, so it
    // must come after the last element.
    output.endStructure(serialDesc)
  }

  public override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): AutoSelectPlanDto {
    var local0: kotlin.Int? = null
    var local1: kotlin.String? = null
    var local2: kotlin.Long? = null
    var local3: kotlin.Long? = null
    var local4: kotlin.Long? = null
    var local5: kotlin.Long? = null
    var local6: app.network.dto.AutoSelectParallelProbeDto? = null
    var local7: kotlin.collections.List<app.network.dto.AutoSelectCandidateDto>? = null
    // seen1 records which keys appeared, one bit per index: index 0 sets 0b1 and index 7 sets
    // 0b10000000, so a payload with only pool and candidates ends with 0b10000010.
    var seen1: kotlin.Int = 0
    val serialDesc = descriptor
    var input: kotlinx.serialization.encoding.CompositeDecoder = decoder.beginStructure(serialDesc)
    var index: kotlin.Int = -2
    val tmp2_cached = AutoSelectPlanDto.serializers
    while (true) {
      // Keys may arrive in any order; decodeElementIndex maps each one to its descriptor index and
      // returns -1 once the object has no more keys.
      index = input.decodeElementIndex(serialDesc)
      // Any index the descriptor does not define is rejected with UnknownFieldException rather
      // than dropped.
      when (index) {
        0 -> {
          local0 = input.decodeNullableSerializableElement(serialDesc, 0, kotlin.Int.serializer(), local0)
          seen1 = seen1 or 0b1
        }
        1 -> {
          local1 = input.decodeNullableSerializableElement(serialDesc, 1, kotlin.String.serializer(), local1)
          seen1 = seen1 or 0b10
        }
        2 -> {
          local2 = input.decodeNullableSerializableElement(serialDesc, 2, kotlin.Long.serializer(), local2)
          seen1 = seen1 or 0b100
        }
        3 -> {
          local3 = input.decodeNullableSerializableElement(serialDesc, 3, kotlin.Long.serializer(), local3)
          seen1 = seen1 or 0b1000
        }
        4 -> {
          local4 = input.decodeNullableSerializableElement(serialDesc, 4, kotlin.Long.serializer(), local4)
          seen1 = seen1 or 0b10000
        }
        5 -> {
          local5 = input.decodeNullableSerializableElement(serialDesc, 5, kotlin.Long.serializer(), local5)
          seen1 = seen1 or 0b100000
        }
        6 -> {
          local6 = input.decodeNullableSerializableElement(serialDesc, 6, AutoSelectParallelProbeDtoSerializer, local6)
          seen1 = seen1 or 0b1000000
        }
        7 -> {
          // An explicit null for candidates leaves the list null, which a caller must tell apart
          // from an empty list.
          local7 = input.decodeNullableSerializableElement(serialDesc, 7, tmp2_cached[7], local7)
          seen1 = seen1 or 0b10000000
        }
        -1 -> break
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }
    // Reached only after the -1 break, so the whole object has been consumed before the DTO is
    // built.
    input.endStructure(serialDesc)
    // Every default is null, so a field whose bit is clear keeps the null it started with.
    return AutoSelectPlanDto(
       local0, local1, local2, local3, local4,
       local5, local6, local7)
  }

  /**
   * One serializer per index, in descriptor order; each is wrapped as nullable because every
   * property accepts null.
   */
  public override fun childSerializers(): kotlin.Array<kotlinx.serialization.KSerializer<*>> {
    val tmp0_cached = AutoSelectPlanDto.serializers
    return arrayOf<kotlinx.serialization.KSerializer<*>>(kotlin.Int.serializer().nullable, kotlin.String.serializer().nullable, kotlin.Long.serializer().nullable, kotlin.Long.serializer().nullable, kotlin.Long.serializer().nullable, kotlin.Long.serializer().nullable, AutoSelectParallelProbeDtoSerializer.nullable, tmp0_cached[7].nullable)
  }
}

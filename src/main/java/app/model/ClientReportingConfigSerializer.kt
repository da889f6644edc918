/*
 * Reads and writes ClientReportingConfig as a structure of four optional elements: a
 * string-to-double sample map and three nullable values. The descriptor fixes each element's
 * index, and childSerializers, deserialize and serialize all address elements by those same
 * indexes, so reordering one means reordering all. An absent element reads back as an empty map or
 * null. On write, those same default values are left out unless the format asks for defaults.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal object ClientReportingConfigSerializer : GeneratedSerializer<ClientReportingConfig> {
  /**
   * Every element is optional, so an empty input structure decodes to a config with an empty map
   * and three nulls.
   */
  public override val descriptor: SerialDescriptor =
      buildClassSerialDescriptor("com.elteto.core.model.ClientReportingConfig") {
        // The map serializer comes from ClientReportingConfig.serializers[0]. Both deserialize and
        // serialize cast it to KSerializer<Map<String, Double>>, so that entry must stay a
        // string-to-double map serializer.
        element("analyticsSample", ClientReportingConfig.serializers[0].descriptor, isOptional = true)
        element("errorSampleRate", Double.serializer().nullable.descriptor, isOptional = true)
        element("policyVersion", Int.serializer().nullable.descriptor, isOptional = true)
        element("analyticsUid", String.serializer().nullable.descriptor, isOptional = true)
      }

  /**
   * Per-element serializers in descriptor order; the map entry is the same one the descriptor
   * takes its element descriptor from, so both describe one map type.
   */
  public override fun childSerializers(): Array<KSerializer<*>> {
      val serializers = ClientReportingConfig.serializers
      return arrayOf(
      serializers[0],
      Double.serializer().nullable,
      Int.serializer().nullable,
      String.serializer().nullable,
  )
  }

  @Suppress("UNCHECKED_CAST")
  public override fun deserialize(decoder: Decoder): ClientReportingConfig = decoder.decodeStructure(descriptor) {
    val serializers = ClientReportingConfig.serializers
    // Each local holds the last value read for its element; an element never seen stays null.
    var analyticsSample: Map<String, Double>? = null
    var errorSampleRate: Double? = null
    var policyVersion: Int? = null
    var analyticsUid: String? = null
    loop@ while (true) {
      // decodeElementIndex yields the index of the next element present in the input, or -1 when
      // the structure ends; an index outside 0..3 throws UnknownFieldException.
      when (val index = decodeElementIndex(descriptor)) {
        -1 -> break@loop
        0 -> analyticsSample = decodeSerializableElement(
            descriptor, 0, serializers[0] as KSerializer<Map<String, Double>>, analyticsSample)
        1 -> errorSampleRate = decodeNullableSerializableElement(descriptor, 1, Double.serializer(), errorSampleRate)
        2 -> policyVersion = decodeNullableSerializableElement(descriptor, 2, Int.serializer(), policyVersion)
        3 -> analyticsUid = decodeNullableSerializableElement(descriptor, 3, String.serializer(), analyticsUid)
        else -> throw UnknownFieldException(index)
      }
    }
    // Only the map has a fallback: an absent sample map becomes an empty map, while the other
    // three fields stay null.
    ClientReportingConfig(analyticsSample ?: emptyMap(), errorSampleRate, policyVersion, analyticsUid)
  }

  @Suppress("UNCHECKED_CAST")
  public override fun serialize(encoder: Encoder, `value`: ClientReportingConfig): Unit =
      encoder.encodeStructure(descriptor) {
        val serializers = ClientReportingConfig.serializers
    // The comparison with emptyMap is structural, so any empty map counts as the default and is
    // skipped; e.g. a config with an empty map and three nulls encodes as an empty structure
    // unless shouldEncodeElementDefault returns true.
    if (shouldEncodeElementDefault(descriptor, 0) || value.analyticsSample != emptyMap<String, Double>())
        encodeSerializableElement(
            descriptor, 0, serializers[0] as KSerializer<Map<String, Double>>, value.analyticsSample)
    // The nullable fields use null as their default, matching the null starting values in
    // deserialize, so a field left out here reads back unchanged.
    if (shouldEncodeElementDefault(descriptor, 1) || value.errorSampleRate != null)
        encodeNullableSerializableElement(descriptor, 1, Double.serializer(), value.errorSampleRate)
    if (shouldEncodeElementDefault(descriptor, 2) || value.policyVersion != null)
        encodeNullableSerializableElement(descriptor, 2, Int.serializer(), value.policyVersion)
    if (shouldEncodeElementDefault(descriptor, 3) || value.analyticsUid != null)
        encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.analyticsUid)
  }

  /**
   * The config type has no type parameters, so there are none to report.
   */
  public override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

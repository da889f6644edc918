/*
 * Converts AutoSelectCandidateDto to and from any kotlinx.serialization format. The descriptor
 * declares five optional elements, and their indices tie together the descriptor,
 * childSerializers, the value_0..value_4 locals and the encode calls. Decoding reads elements in
 * whatever order the input gives until DECODE_DONE, then builds the object with unseen fields left
 * null. Encoding writes each field only when it is non-null or when the format asks for defaults.
 * The probe element is handled by AutoSelectProbeDtoSerializer.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Generated serializer class implementation.
 */
@OptIn(InternalSerializationApi::class)
public object AutoSelectCandidateDtoSerializer : GeneratedSerializer<AutoSelectCandidateDto> {
  /**
   * The descriptor describes the serializable entity and can be useful for implementing generic encoders/decoders/transformers. It is required at runtime to determine the shape, kind, name, annotations and other features of the serializable data.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.AutoSelectCandidateDto",
      this, 5).apply {
    // These snake_case names are the keys on the wire, and their order fixes indices 0 to 4.
    // Marking each element optional lets decoding succeed when the key is missing.
    addElement("node_id", isOptional = true)
    addElement("server_id", isOptional = true)
    addElement("country_code", isOptional = true)
    addElement("display_name", isOptional = true)
    addElement("probe", isOptional = true)
  }

  /**
   * Returns child serializers.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      AutoSelectProbeDtoSerializer.nullable,
  )

  @Suppress(
      "DEPRECATION_ERROR",
      "DEPRECATION"
  )
  /**
   * Reads a structure from the decoder. Each slot starts as null, so the result is valid even when
   * the input holds no keys at all.
   */
  override fun deserialize(decoder: Decoder): AutoSelectCandidateDto {
    val descriptor: SerialDescriptor = this.descriptor
    val flag_1 = decoder.beginStructure(descriptor)
    var value_0: String? = null
    var value_1: String? = null
    var value_2: String? = null
    var value_3: String? = null
    var value_4: AutoSelectProbeDto? = null
    // Keys may come in any order. A repeated key overwrites the earlier one, and the earlier value
    // is passed in as the previous value. An index outside 0..4 throws UnknownFieldException.
    mainLoop@ while (true) {
      val index_0 = flag_1.decodeElementIndex(descriptor)
      when (index_0) {
        // DECODE_DONE marks the end of the object and is the only way out of the loop.
        DECODE_DONE -> break@mainLoop
        0 -> {
          value_0 = flag_1.decodeNullableSerializableElement(descriptor, 0, String.serializer(),
              value_0)
        }
        1 -> {
          value_1 = flag_1.decodeNullableSerializableElement(descriptor, 1, String.serializer(),
              value_1)
        }
        2 -> {
          value_2 = flag_1.decodeNullableSerializableElement(descriptor, 2, String.serializer(),
              value_2)
        }
        3 -> {
          value_3 = flag_1.decodeNullableSerializableElement(descriptor, 3, String.serializer(),
              value_3)
        }
        4 -> {
          value_4 = flag_1.decodeNullableSerializableElement(descriptor, 4, AutoSelectProbeDtoSerializer,
              value_4)
        }
        else -> throw UnknownFieldException(index_0)
      }
    }
    // The structure is closed before the object is built, so the decoder can finish reading the
    // object first.
    flag_1.endStructure(descriptor)
    // Unseen fields stay null. For example, input holding only node_id and probe gives serverId,
    // countryCode and displayName as null.
    return AutoSelectCandidateDto(
      nodeId = value_0,
      serverId = value_1,
      countryCode = value_2,
      displayName = value_3,
      probe = value_4,
    )
  }

  @Suppress(
      "DEPRECATION_ERROR",
      "DEPRECATION"
  )
  /**
   * Writes the five fields in index order inside one structure.
   */
  override fun serialize(encoder: Encoder, `value`: AutoSelectCandidateDto) {
    val descriptor: SerialDescriptor = this.descriptor
    val flag_1 = encoder.beginStructure(descriptor)
    // A null field is skipped unless shouldEncodeElementDefault returns true for that index, and
    // then the null is written explicitly. A non-null field is always written.
    if (flag_1.shouldEncodeElementDefault(descriptor, 0) || value.nodeId != null)
        flag_1.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.nodeId)
    if (flag_1.shouldEncodeElementDefault(descriptor, 1) || value.serverId != null)
        flag_1.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.serverId)
    if (flag_1.shouldEncodeElementDefault(descriptor, 2) || value.countryCode != null)
        flag_1.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.countryCode)
    if (flag_1.shouldEncodeElementDefault(descriptor, 3) || value.displayName != null)
        flag_1.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.displayName)
    // Probe is written with AutoSelectProbeDtoSerializer, under the same rule used for the string
    // fields.
    if (flag_1.shouldEncodeElementDefault(descriptor, 4) || value.probe != null)
        flag_1.encodeNullableSerializableElement(descriptor, 4, AutoSelectProbeDtoSerializer,
            value.probe)
    // Closing the structure ends the encoded object after the last element.
    flag_1.endStructure(descriptor)
  }

  /**
   * Returns serializers for type parameters; this class has none.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

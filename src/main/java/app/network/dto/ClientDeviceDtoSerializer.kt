/*
 * Converts ClientDeviceDto to and from any kotlinx.serialization format through a single optional
 * element, id. Decoding loops over the keys until DECODE_DONE and leaves id null when the key is
 * absent. Encoding writes id when it is non-null or when the format asks for defaults.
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
public object ClientDeviceDtoSerializer : GeneratedSerializer<ClientDeviceDto> {
  /**
   * The descriptor describes the serializable entity and can be useful for implementing generic encoders/decoders/transformers. It is required at runtime to determine the shape, kind, name, annotations and other features of the serializable data.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.ClientDeviceDto", this,
      1).apply {
    // The key on the wire is id at index 0. Because it is optional, a missing key still decodes.
    addElement("id", isOptional = true)
  }

  /**
   * Returns child serializers.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      String.serializer().nullable,
  )

  @Suppress(
      "DEPRECATION_ERROR",
      "DEPRECATION"
  )
  /**
   * Reads the single id field and returns a ClientDeviceDto, with null when the key was not seen.
   */
  override fun deserialize(decoder: Decoder): ClientDeviceDto {
    val descriptor: SerialDescriptor = this.descriptor
    val flag_1 = decoder.beginStructure(descriptor)
    var value_0: String? = null
    // A repeated id key overwrites the earlier value. Any index other than 0 throws
    // UnknownFieldException.
    while (true) {
      val index_0 = flag_1.decodeElementIndex(descriptor)
      when (index_0) {
        // The loop ends only on DECODE_DONE.
        DECODE_DONE -> break
        0 -> {
          value_0 = flag_1.decodeNullableSerializableElement(descriptor, 0, String.serializer(),
              value_0)
        }
        else -> throw UnknownFieldException(index_0)
      }
    }
    // The structure is closed before the object is built.
    flag_1.endStructure(descriptor)
    // For input {} the id is null. For input {"id":"x"} it is "x".
    return ClientDeviceDto(
      id = value_0,
    )
  }

  @Suppress(
      "DEPRECATION_ERROR",
      "DEPRECATION"
  )
  /**
   * Writes a structure that holds at most the one id element.
   */
  override fun serialize(encoder: Encoder, `value`: ClientDeviceDto) {
    val descriptor: SerialDescriptor = this.descriptor
    val flag_1 = encoder.beginStructure(descriptor)
    // When id is null and shouldEncodeElementDefault is false, the key is left out. When defaults
    // are requested, the null is written.
    if (flag_1.shouldEncodeElementDefault(descriptor, 0) || value.id != null)
        flag_1.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.id)
    // Closing the structure ends the encoded object.
    flag_1.endStructure(descriptor)
  }

  /**
   * Returns serializers for type parameters; this class has none.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

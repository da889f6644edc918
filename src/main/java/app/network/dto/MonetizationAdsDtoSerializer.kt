/*
 * Serializes and deserializes MonetizationAdsDto as two nullable booleans, interstitial_enabled
 * and app_open_enabled, and a nullable list of strings, direct_domains. The list's serializer is
 * not built here. It is read from index 2 of MonetizationAdsDto.childSerializers and cast, and the
 * same cast appears in childSerializers, deserialize and serialize. Decoding tracks the keys it
 * has seen in a bitmask and builds the DTO after the structure ends. Encoding skips null fields
 * unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.builtins.nullable

public object MonetizationAdsDtoSerializer : GeneratedSerializer<MonetizationAdsDto> {
  override val descriptor: SerialDescriptor

  init {
    val builder = PluginGeneratedSerialDescriptor("com.elteto.core.network.MonetizationAdsDto",
        this, 3)
    builder.addElement("interstitial_enabled", isOptional = true)
    builder.addElement("app_open_enabled", isOptional = true)
    builder.addElement("direct_domains", isOptional = true)
    descriptor = builder
  }

  /**
   * Element order must match the descriptor: 0 is interstitial_enabled, 1 is app_open_enabled and
   * 2 is direct_domains.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf(
        BooleanSerializer.nullable,
        BooleanSerializer.nullable,
        (MonetizationAdsDto.childSerializers[2] as KSerializer<List<String>>).nullable,
    )
  }

  override fun deserialize(decoder: Decoder): MonetizationAdsDto {
    val descriptor = descriptor
    var local0: Boolean? = null
    var local1: Boolean? = null
    var local2: List<String>? = null
    var seen: Int = 0
    val composite = decoder.beginStructure(descriptor)
    while (true) {
      val index = composite.decodeElementIndex(descriptor)
      when (index) {
      -1 -> break
        0 -> {
            local0 = composite.decodeNullableSerializableElement(descriptor, 0, BooleanSerializer, local0)
          seen = seen or 0x1
        }
        1 -> {
            local1 = composite.decodeNullableSerializableElement(descriptor, 1, BooleanSerializer, local1)
          seen = seen or 0x2
        }
        2 -> {
            // The same list serializer taken from index 2 is used for encoding below, so both
            // directions use the same list format.
            local2 = composite.decodeNullableSerializableElement(descriptor, 2, MonetizationAdsDto.childSerializers[2] as KSerializer<List<String>>, local2)
          seen = seen or 0x4
        }
        else -> throw UnknownFieldException(index)
      }
    }
    composite.endStructure(descriptor)
    // An absent key and an explicit null both produce null. For example, a payload with only
    // app_open_enabled=true gives seen = 0x2, and the other two fields stay null.
    return MonetizationAdsDto(
        interstitialEnabled = if (seen and 0x1 == 0) null else local0,
        appOpenEnabled = if (seen and 0x2 == 0) null else local1,
        directDomains = if (seen and 0x4 == 0) null else local2,
    )
  }

  override fun serialize(encoder: Encoder, `value`: MonetizationAdsDto) {
    val descriptor = descriptor
    val composite = encoder.beginStructure(descriptor)
    // A null boolean is omitted rather than written, unless the encoder requests defaults.
    if (composite.shouldEncodeElementDefault(descriptor, 0) || value.interstitialEnabled != null) {
      composite.encodeNullableSerializableElement(descriptor, 0, BooleanSerializer, value.interstitialEnabled)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 1) || value.appOpenEnabled != null) {
      composite.encodeNullableSerializableElement(descriptor, 1, BooleanSerializer, value.appOpenEnabled)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 2) || value.directDomains != null) {
      // A null list is likewise omitted. An empty list is non-null and is therefore written.
      composite.encodeNullableSerializableElement(descriptor, 2, MonetizationAdsDto.childSerializers[2] as KSerializer<List<String>>, value.directDomains)
    }
    composite.endStructure(descriptor)
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}

/*
 * Serializes and deserializes EntitlementSnapshotDto as three optional elements: a plain boolean
 * has_active_promo and two nullable strings, promo_expires_at and premium_access_source. Element
 * indices come from the order of the addElement calls in init, and deserialize and serialize both
 * rely on that order. Decoding collects values in locals plus a bitmask of the keys it saw, and
 * the flag falls back to false when its key is missing. Encoding omits fields that hold their
 * default value unless the format requests defaults.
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
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.builtins.nullable

object EntitlementSnapshotDtoSerializer : GeneratedSerializer<EntitlementSnapshotDto> {
  override val descriptor: SerialDescriptor

  init {
    val builder = PluginGeneratedSerialDescriptor("com.elteto.core.network.EntitlementSnapshotDto",
        this, 3)
    builder.addElement("has_active_promo", isOptional = true)
    builder.addElement("promo_expires_at", isOptional = true)
    builder.addElement("premium_access_source", isOptional = true)
    descriptor = builder
  }

  /**
   * Element 0 uses the non-nullable BooleanSerializer, unlike the two string elements, so only a
   * boolean value is read for has_active_promo.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf(
        BooleanSerializer,
        StringSerializer.nullable,
        StringSerializer.nullable,
    )
  }

  override fun deserialize(decoder: Decoder): EntitlementSnapshotDto {
    val descriptor = descriptor
    var local0: Boolean? = null
    var local1: String? = null
    var local2: String? = null
    var seen: Int = 0
    val composite = decoder.beginStructure(descriptor)
    while (true) {
      val index = composite.decodeElementIndex(descriptor)
      // -1 is CompositeDecoder.DECODE_DONE, which ends the loop.
      if (index != -1) {
        when (index) {
          0 -> {
            local0 = composite.decodeBooleanElement(descriptor, 0)
            seen = seen or 0x1
          }
          1 -> {
            local1 = composite.decodeNullableSerializableElement(descriptor, 1, StringSerializer, local1)
            seen = seen or 0x2
          }
          2 -> {
            local2 = composite.decodeNullableSerializableElement(descriptor, 2, StringSerializer, local2)
            seen = seen or 0x4
          }
          else -> throw UnknownFieldException(index)
        }
      } else break
    }
    composite.endStructure(descriptor)
    // The !! on local0 only runs when bit 0x1 is set, and that bit is set only right after local0
    // is assigned. An absent has_active_promo therefore yields false.
    return EntitlementSnapshotDto(
        hasActivePromo = if (seen and 0x1 == 0) false else local0!!,
        promoExpiresAt = if (seen and 0x2 == 0) null else local1,
        premiumAccessSource = if (seen and 0x4 == 0) null else local2,
    )
  }

  override fun serialize(encoder: Encoder, `value`: EntitlementSnapshotDto) {
    val descriptor = descriptor
    val composite = encoder.beginStructure(descriptor)
    // false is the default, so the flag is written only when it is true, unless defaults are
    // requested.
    if (composite.shouldEncodeElementDefault(descriptor, 0) || value.hasActivePromo) {
      composite.encodeBooleanElement(descriptor, 0, value.hasActivePromo)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 1) || value.promoExpiresAt != null) {
      composite.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.promoExpiresAt)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 2) || value.premiumAccessSource != null) {
      composite.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.premiumAccessSource)
    }
    composite.endStructure(descriptor)
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}

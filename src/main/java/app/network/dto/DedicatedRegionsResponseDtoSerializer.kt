/*
 * Converts DedicatedRegionsResponseDto to and from a structured encoding with seven optional
 * elements: a list of regions, a promo end string, two Int limits, two Long amounts and a list of
 * protocol strings. The two list elements reuse serializers taken from the DTO's childSerializers
 * array, read by element index, while the scalars use the built-in serializers. Decoding fills
 * only the keys present and leaves the rest null. Encoding writes each field when it is non-null
 * or when the encoder asks for defaults.
 */
package app.network.dto

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object DedicatedRegionsResponseDtoSerializer : kotlinx.serialization.internal.GeneratedSerializer<DedicatedRegionsResponseDto> {
  /**
   * Element positions here fix the indices 0 to 6 used by childSerializers, the decode switch and
   * the encode calls, so a reorder must be made in all four places; every key is marked optional.
   */
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.elteto.core.network.DedicatedRegionsResponseDto", this, 7).also {
    it.addElement("regions", true)
    it.addElement("promo_until", true)
    it.addElement("max_per_user", true)
    it.addElement("ip_change_limit", true)
    it.addElement("traffic_quota_bytes", true)
    it.addElement("grace_period_seconds", true)
    it.addElement("protocols", true)
  }

  /**
   * The array is indexed by element position, so only entries 0 and 6 are read here; they are cast
   * to KSerializer<Any> so that .nullable can wrap them into the nullable form that the properties
   * need.
   */
  override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
    val _childSerializers = DedicatedRegionsResponseDto.childSerializers
    return arrayOf<kotlinx.serialization.KSerializer<*>>(
      (_childSerializers[0] as kotlinx.serialization.KSerializer<Any>).nullable,
      String.serializer().nullable,
      Int.serializer().nullable,
      Int.serializer().nullable,
      Long.serializer().nullable,
      Long.serializer().nullable,
      (_childSerializers[6] as kotlinx.serialization.KSerializer<Any>).nullable,
    )
  }

  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): DedicatedRegionsResponseDto {
    val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = descriptor
    val compositeDecoder = decoder.beginStructure(descriptor)
    // The same array is read again so that the list elements decode with the serializers the DTO
    // declares rather than ones built here.
    val _childSerializers = DedicatedRegionsResponseDto.childSerializers

    var regions: kotlin.collections.List<DedicatedRegionDto>? = null
    var promoUntil: kotlin.String? = null
    var maxPerUser: kotlin.Int? = null
    var ipChangeLimit: kotlin.Int? = null
    var trafficQuotaBytes: kotlin.Long? = null
    var gracePeriodSeconds: kotlin.Long? = null
    var protocols: kotlin.collections.List<kotlin.String>? = null
    while (true) {
      when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
        kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break
        // The unchecked cast assumes entry 0 serializes List<DedicatedRegionDto>; if that entry
        // changes type, the mismatch surfaces only at runtime.
        0 -> regions = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, _childSerializers[0] as kotlinx.serialization.KSerializer<kotlin.collections.List<DedicatedRegionDto>>, regions)
        1 -> promoUntil = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), promoUntil)
        2 -> maxPerUser = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, Int.serializer(), maxPerUser)
        3 -> ipChangeLimit = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, Int.serializer(), ipChangeLimit)
        // traffic_quota_bytes and grace_period_seconds are read as Long, so values above the Int
        // range decode without overflow.
        4 -> trafficQuotaBytes = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, Long.serializer(), trafficQuotaBytes)
        5 -> gracePeriodSeconds = compositeDecoder.decodeNullableSerializableElement(descriptor, 5, Long.serializer(), gracePeriodSeconds)
        6 -> protocols = compositeDecoder.decodeNullableSerializableElement(descriptor, 6, _childSerializers[6] as kotlinx.serialization.KSerializer<kotlin.collections.List<kotlin.String>>, protocols)
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }

    compositeDecoder.endStructure(descriptor)

    // For example {"max_per_user":2,"protocols":["a"]} builds a value with maxPerUser 2, protocols
    // ["a"], and the other five fields null.
    return DedicatedRegionsResponseDto(
      regions = regions,
    promoUntil = promoUntil,
    maxPerUser = maxPerUser,
    ipChangeLimit = ipChangeLimit,
    trafficQuotaBytes = trafficQuotaBytes,
    gracePeriodSeconds = gracePeriodSeconds,
    protocols = protocols,
    )
  }

  /**
   * Fields are written in index order using the same guard for all seven, so with encodeDefaults
   * off only non-null fields appear, and with it on every key is written, nulls included.
   */
  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, `value`: DedicatedRegionsResponseDto) {
    val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = descriptor
    val compositeEncoder = encoder.beginStructure(descriptor)
    val _childSerializers = DedicatedRegionsResponseDto.childSerializers

    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.regions != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 0, _childSerializers[0] as kotlinx.serialization.KSerializer<kotlin.collections.List<DedicatedRegionDto>>, value.regions)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.promoUntil != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.promoUntil)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.maxPerUser != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 2, Int.serializer(), value.maxPerUser)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.ipChangeLimit != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 3, Int.serializer(), value.ipChangeLimit)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.trafficQuotaBytes != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 4, Long.serializer(), value.trafficQuotaBytes)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || value.gracePeriodSeconds != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 5, Long.serializer(), value.gracePeriodSeconds)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) || value.protocols != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 6, _childSerializers[6] as kotlinx.serialization.KSerializer<kotlin.collections.List<kotlin.String>>, value.protocols)
    }

    compositeEncoder.endStructure(descriptor)
  }

  /**
   * The DTO has no type parameters, so this array is empty.
   */
  override fun typeParametersSerializers(): Array<kotlinx.serialization.KSerializer<*>> = emptyArray()
}

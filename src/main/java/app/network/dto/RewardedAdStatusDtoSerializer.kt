/*
 * Serializes and deserializes RewardedAdStatusDto, whose status string is the only required
 * element. It also has four optional elements: reward_bytes as a long defaulting to 0, a nullable
 * granted_at string, and traffic_state and network_access, which are decoded through
 * TrafficStateDtoSerializer and NetworkAccessDtoSerializer. The element indices set in init are
 * shared by childSerializers, deserialize and serialize. Decoding records the keys it sees in a
 * bitmask before building the DTO. Encoding always writes status and writes the rest only when
 * they differ from their defaults or the format requests defaults.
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
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.builtins.nullable

public object RewardedAdStatusDtoSerializer : GeneratedSerializer<RewardedAdStatusDto> {
  override val descriptor: SerialDescriptor

  init {
    val builder = PluginGeneratedSerialDescriptor("com.elteto.core.network.RewardedAdStatusDto",
        this, 5)
    // status is declared non-optional. In deserialize, if its key never arrives, local0 stays null
    // and the !! during construction throws.
    builder.addElement("status", isOptional = false)
    builder.addElement("reward_bytes", isOptional = true)
    builder.addElement("granted_at", isOptional = true)
    builder.addElement("traffic_state", isOptional = true)
    builder.addElement("network_access", isOptional = true)
    descriptor = builder
  }

  override fun childSerializers(): Array<KSerializer<*>> {
    // Element 0 is a non-nullable string and element 1 a primitive long. Elements 2 to 4 accept
    // null.
    return arrayOf(
        StringSerializer,
        LongSerializer,
        StringSerializer.nullable,
        TrafficStateDtoSerializer.nullable,
        NetworkAccessDtoSerializer.nullable,
    )
  }

  override fun deserialize(decoder: Decoder): RewardedAdStatusDto {
    var seen = 0
    var local0: String? = null
    // A primitive long needs a starting value, so 0L doubles as the default used when reward_bytes
    // is absent.
    var local1: Long = 0L
    var local2: String? = null
    var local3: TrafficState? = null
    var local4: NetworkAccessDto? = null
    val composite = decoder.beginStructure(descriptor)
    loop@ while (true) {
        val index = composite.decodeElementIndex(descriptor)
        when (index) {
            -1 -> break@loop
            0 -> {
              local0 = composite.decodeStringElement(descriptor, 0)
              seen = seen or 0x01
            }
          1 -> {
            // decodeLongElement reads a plain long, so reward_bytes is not read as a nullable
            // value.
            local1 = composite.decodeLongElement(descriptor, 1)
              seen = seen or 0x2
          }
          2 -> {
            local2 = composite.decodeNullableSerializableElement(descriptor, 2, StringSerializer, local2)
              seen = seen or 0x4
          }
          3 -> {
            local3 = composite.decodeNullableSerializableElement(descriptor, 3, TrafficStateDtoSerializer, local3)
              seen = seen or 0x8
          }
          4 -> {
            local4 = composite.decodeNullableSerializableElement(descriptor, 4, NetworkAccessDtoSerializer, local4)
              seen = seen or 0x10
          }
          else -> throw UnknownFieldException(index)
        }
    }
    composite.endStructure(descriptor)
    // status is the required field, hence the !! with no seen-bit check. networkAccess is taken
    // from local4 directly, which is still null when the key is absent, so the result matches a
    // bit check.
    return RewardedAdStatusDto(
        status = local0!!,
      rewardBytes = if (seen and 0x2 == 0) 0L else local1,
      grantedAt = if (seen and 0x4 == 0) null else local2,
      trafficState = if (seen and 0x8 == 0) null else local3,
        networkAccess = local4,
      )
  }

  override fun serialize(encoder: Encoder, `value`: RewardedAdStatusDto) {
    val composite = encoder.beginStructure(descriptor)
    // status is written without a condition, matching its non-optional declaration.
    composite.encodeStringElement(descriptor, 0, value.status)
    // reward_bytes is skipped when it equals the default of 0. For example, 1048576 is written,
    // while 0 is omitted unless defaults are requested.
    if (composite.shouldEncodeElementDefault(descriptor, 1) || value.rewardBytes != 0L) {
      composite.encodeLongElement(descriptor, 1, value.rewardBytes)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 2) || value.grantedAt != null) {
      composite.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.grantedAt)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 3) || value.trafficState != null) {
      composite.encodeNullableSerializableElement(descriptor, 3, TrafficStateDtoSerializer, value.trafficState)
    }
    if (composite.shouldEncodeElementDefault(descriptor, 4) || value.networkAccess != null) {
      composite.encodeNullableSerializableElement(descriptor, 4, NetworkAccessDtoSerializer, value.networkAccess)
    }
    composite.endStructure(descriptor)
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}

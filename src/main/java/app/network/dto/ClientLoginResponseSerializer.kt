/*
 * Converts ClientLoginResponseDto to and from a seven-element structure through explicit element
 * indices. deserialize stores each element in a local as the decoder reports its index and records
 * its arrival in a bit mask. It then rejects input that lacks token or user and builds the DTO.
 * serialize always writes token and user, and writes the five nullable elements only when they are
 * non-null or the format asks for defaults. The file-level suppression and opt-in allow use of the
 * library's internal serializer helpers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Element indices 0..6 must agree across the descriptor, childSerializers, the decode branches and
 * the bits checked before construction; reordering any one of them breaks the others.
 */
object ClientLoginResponseSerializer : GeneratedSerializer<ClientLoginResponseDto> {
  /**
   * The boolean passed to addElement marks an element optional. Token and user are the only
   * non-optional elements, which matches the 0x05 mask checked in deserialize.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.ClientLoginResponseDto", this, 7).apply {
    addElement("token", false)
    addElement("is_new_user", true)
    addElement("user", false)
    addElement("device", true)
    addElement("traffic_state", true)
    addElement("network_access", true)
    addElement("merge_status", true)
  }

  /**
   * Listed in index order; only token and user use non-null serializers.
   */
  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, Boolean.serializer().nullable, UserDtoSerializer, ClientDeviceDtoSerializer.nullable, TrafficStateDtoSerializer.nullable, NetworkAccessDtoSerializer.nullable, StringSerializer.nullable)

  override fun deserialize(decoder: Decoder): ClientLoginResponseDto {
    val serialDecoder = decoder.beginStructure(descriptor)
    // Bit n (1 shl n) is set when element n is read, even if its value is null; for example, token
    // plus merge_status gives 0x41.
    var bitMask: Int = 0
    var inputValue: String? = null
    var localIsNewUser: Boolean? = null
    var localUser: UserDto? = null
    var localDevice: ClientDeviceDto? = null
    var localTrafficState: TrafficState? = null
    var localNetworkAccess: NetworkAccessDto? = null
    var localMergeStatus: String? = null
    var resolved = false
    // Elements may arrive in any order; -1 ends the loop, and an index outside 0..6 throws
    // UnknownFieldException.
    while (!resolved) {
      when (val index = serialDecoder.decodeElementIndex(descriptor)) {
        -1 -> resolved = true
        0 -> {
          inputValue = serialDecoder.decodeStringElement(descriptor, 0).also { bitMask = bitMask or 0x01 }
        }
        1 -> {
          // The current local is passed as previousValue, so a repeated element is decoded with
          // the earlier value available to the format.
          localIsNewUser = serialDecoder.decodeNullableSerializableElement(descriptor, 1, Boolean.serializer(), localIsNewUser).also { bitMask = bitMask or 0x02 }
        }
        2 -> {
          localUser = serialDecoder.decodeSerializableElement(descriptor, 2, UserDtoSerializer, localUser).also { bitMask = bitMask or 0x04 }
        }
        3 -> {
          localDevice = serialDecoder.decodeNullableSerializableElement(descriptor, 3, ClientDeviceDtoSerializer, localDevice).also { bitMask = bitMask or 0x08 }
        }
        4 -> {
          localTrafficState = serialDecoder.decodeNullableSerializableElement(descriptor, 4, TrafficStateDtoSerializer, localTrafficState).also { bitMask = bitMask or 0x10 }
        }
        5 -> {
          localNetworkAccess = serialDecoder.decodeNullableSerializableElement(descriptor, 5, NetworkAccessDtoSerializer, localNetworkAccess).also { bitMask = bitMask or 0x20 }
        }
        6 -> {
          localMergeStatus = serialDecoder.decodeNullableSerializableElement(descriptor, 6, StringSerializer, localMergeStatus).also { bitMask = bitMask or 0x40 }
        }
        else -> throw UnknownFieldException(index)
      }
    }
    serialDecoder.endStructure(descriptor)
    // bitMask tells which fields never appeared; a missing token (0x01) or user (0x04) is
    // reported before construction.
    if ((bitMask and 0x05) != 0x05) throwMissingFieldException(bitMask, 0x05, descriptor)
    // Example: input with only user gives 0x04, and 0x04 and 0x05 = 0x04, not 0x05, so token is
    // reported missing. Once that check passes, both token and user have been assigned, so neither
    // !! can throw.
    return ClientLoginResponseDto(inputValue!!, localIsNewUser, localUser!!, localDevice, localTrafficState, localNetworkAccess, localMergeStatus)
  }

  override fun serialize(encoder: Encoder, value: ClientLoginResponseDto) {
    val serialEncoder = encoder.beginStructure(descriptor)
    serialEncoder.encodeStringElement(descriptor, 0, value.token)
    // With Json's default settings a null isNewUser is left out; with encodeDefaults on, it is
    // written as null. Elements 3 to 6 follow the same rule.
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 1) || value.isNewUser != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 1, Boolean.serializer(), value.isNewUser)
    }
    serialEncoder.encodeSerializableElement(descriptor, 2, UserDtoSerializer, value.user)
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 3) || value.device != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 3, ClientDeviceDtoSerializer, value.device)
    }
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 4) || value.trafficState != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 4, TrafficStateDtoSerializer, value.trafficState)
    }
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 5) || value.networkAccess != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 5, NetworkAccessDtoSerializer, value.networkAccess)
    }
    if (serialEncoder.shouldEncodeElementDefault(descriptor, 6) || value.mergeStatus != null) {
      serialEncoder.encodeNullableSerializableElement(descriptor, 6, StringSerializer, value.mergeStatus)
    }
    serialEncoder.endStructure(descriptor)
  }

  /**
   * There are no type parameters, so the shared empty array is returned.
   */
  override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}

/*
 * Reads and writes SpeedTestResult as a 15-element structure whose elements are either required or
 * optional with a fixed default. deserialize records each element it reads as one bit in a mask
 * and, once the input ends, checks that every required bit is set before building the result.
 * serialize always writes the required elements and writes optional ones only when they differ
 * from the defaults deserialize fills in, so omitted values round-trip unchanged. Element indexes
 * in the descriptor, childSerializers, the bit positions and both methods must stay aligned.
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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
internal object SpeedTestResultSerializer : GeneratedSerializer<SpeedTestResult> {
  public override val descriptor: SerialDescriptor =
      buildClassSerialDescriptor("com.elteto.core.model.SpeedTestResult") {
        // Elements without isOptional are required; serverId is nullable yet required, so its key
        // must appear even when its value is null.
        element("id", String.serializer().descriptor)
        element("serverId", String.serializer().nullable.descriptor)
        element("serverName", String.serializer().descriptor)
        element("serverCountry", String.serializer().nullable.descriptor, isOptional = true)
        element("latencyMs", Int.serializer().descriptor)
        element("jitterMs", Int.serializer().descriptor)
        element("packetLossPercent", Int.serializer().descriptor, isOptional = true)
        element("downloadMbps", Double.serializer().descriptor)
        element("uploadMbps", Double.serializer().descriptor)
        element("qualityScore", Int.serializer().descriptor)
        element("testedAtEpochMillis", Long.serializer().descriptor)
        element("vpnConnected", Boolean.serializer().descriptor)
        element("contextLabel", String.serializer().descriptor, isOptional = true)
        element("protocolDisplayName", String.serializer().nullable.descriptor, isOptional = true)
        element("networkTypeLabel", String.serializer().nullable.descriptor, isOptional = true)
      }

  /**
   * Same order as the descriptor indexes; index 12 is a non-nullable String because contextLabel
   * is read with decodeStringElement.
   */
  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      String.serializer(),
      String.serializer().nullable,
      String.serializer(),
      String.serializer().nullable,
      Int.serializer(),
      Int.serializer(),
      Int.serializer(),
      Double.serializer(),
      Double.serializer(),
      Int.serializer(),
      Long.serializer(),
      Boolean.serializer(),
      String.serializer(),
      String.serializer().nullable,
      String.serializer().nullable,
  )

  public override fun deserialize(decoder: Decoder): SpeedTestResult = decoder.decodeStructure(descriptor) {
    // Each element read sets bit 1 shl index in seen; e.g. serverName at index 2 sets 0x4.
    var seen = 0
    // The first index is fetched before the loop and each branch fetches the next one, so the loop
    // ends only when -1 comes back.
    var index = decodeElementIndex(descriptor)
    var id: String? = null
    var serverId: String? = null
    var serverName: String? = null
    var serverCountry: String? = null
    // Primitive locals start at zero values. For required elements these are never used, because
    // the mask check throws if the element was not read, while packetLossPercent keeps 0 as its
    // default.
    var latencyMs: Int = 0
    var jitterMs: Int = 0
    var packetLossPercent: Int = 0
    var downloadMbps: Double = 0.0
    var uploadMbps: Double = 0.0
    var qualityScore: Int = 0
    var testedAtEpochMillis: Long = 0L
    var vpnConnected: Boolean = false
    // contextLabel stays null until read so the constructor call can substitute "Direct".
    var contextLabel: String? = null
    var protocolDisplayName: String? = null
    var networkTypeLabel: String? = null
    loop@ while (true) {
      when (index) {
        -1 -> break@loop
        0 -> {
          // decodeStringElement returns a non-null String, whereas serverId below goes through the
          // nullable serializer and may come back null.
          id = decodeStringElement(descriptor, 0)
          seen = seen or 0x1
          index = decodeElementIndex(descriptor)
        }
        1 -> {
          serverId = decodeNullableSerializableElement(descriptor, 1, String.serializer(), serverId)
          seen = seen or 0x2
          index = decodeElementIndex(descriptor)
        }
        2 -> {
          serverName = decodeStringElement(descriptor, 2)
          seen = seen or 0x4
          index = decodeElementIndex(descriptor)
        }
        3 -> {
          serverCountry = decodeNullableSerializableElement(descriptor, 3, String.serializer(), serverCountry)
          seen = seen or 0x8
          index = decodeElementIndex(descriptor)
        }
        4 -> {
          latencyMs = decodeIntElement(descriptor, 4)
          seen = seen or 0x10
          index = decodeElementIndex(descriptor)
        }
        5 -> {
          jitterMs = decodeIntElement(descriptor, 5)
          seen = seen or 0x20
          index = decodeElementIndex(descriptor)
        }
        6 -> {
          // Bit 0x40 is recorded but lies outside the required mask, so omitting packetLossPercent
          // is accepted.
          packetLossPercent = decodeIntElement(descriptor, 6)
          seen = seen or 0x40
          index = decodeElementIndex(descriptor)
        }
        7 -> {
          downloadMbps = decodeDoubleElement(descriptor, 7)
          seen = seen or 0x80
          index = decodeElementIndex(descriptor)
        }
        8 -> {
          uploadMbps = decodeDoubleElement(descriptor, 8)
          seen = seen or 0x100
          index = decodeElementIndex(descriptor)
        }
        9 -> {
          qualityScore = decodeIntElement(descriptor, 9)
          seen = seen or 0x200
          index = decodeElementIndex(descriptor)
        }
        10 -> {
          testedAtEpochMillis = decodeLongElement(descriptor, 10)
          seen = seen or 0x400
          index = decodeElementIndex(descriptor)
        }
        11 -> {
          vpnConnected = decodeBooleanElement(descriptor, 11)
          seen = seen or 0x800
          index = decodeElementIndex(descriptor)
        }
        12 -> {
          // Bits 0x1000 through 0x4000 for the last three elements are likewise outside the
          // required mask.
          contextLabel = decodeStringElement(descriptor, 12)
          seen = seen or 0x1000
          index = decodeElementIndex(descriptor)
        }
        13 -> {
          protocolDisplayName = decodeNullableSerializableElement(descriptor, 13, String.serializer(), protocolDisplayName)
          seen = seen or 0x2000
          index = decodeElementIndex(descriptor)
        }
        14 -> {
          networkTypeLabel = decodeNullableSerializableElement(descriptor, 14, String.serializer(), networkTypeLabel)
          seen = seen or 0x4000
          index = decodeElementIndex(descriptor)
        }
        else -> throw UnknownFieldException(index)
      }
    }
    // Every element not marked optional in the descriptor must have been read
    if ((seen and 0xFB7) != 0xFB7) throwMissingFieldException(seen, 0xFB7, descriptor)
    // The required bits are 0x1+0x2+0x4, 0x10+0x20, 0x80 and 0x100+0x200+0x400+0x800, which sum to
    // 0xFB7. If jitterMs is missing, seen and 0xFB7 is 0xF97 and the check throws. After that
    // check the !! on id and serverName cannot fail, and a missing contextLabel becomes "Direct".
    SpeedTestResult(
        id!!, serverId, serverName!!, serverCountry, latencyMs, jitterMs, packetLossPercent, downloadMbps,
        uploadMbps, qualityScore, testedAtEpochMillis, vpnConnected, contextLabel ?: "Direct",
        protocolDisplayName, networkTypeLabel,
    )
  }

  public override fun serialize(encoder: Encoder, `value`: SpeedTestResult): Unit =
      encoder.encodeStructure(descriptor) {
    // Required elements are written unconditionally, in index order.
    encodeStringElement(descriptor, 0, value.id)
    encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.serverId)
    encodeStringElement(descriptor, 2, value.serverName)
    // An optional element is skipped when it equals the default deserialize would fill in (null, 0
    // or "Direct"), unless the format asks for defaults through shouldEncodeElementDefault.
    if (shouldEncodeElementDefault(descriptor, 3) || value.serverCountry != null)
        encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.serverCountry)
    encodeIntElement(descriptor, 4, value.latencyMs)
    encodeIntElement(descriptor, 5, value.jitterMs)
    if (shouldEncodeElementDefault(descriptor, 6) || value.packetLossPercent != 0)
        encodeIntElement(descriptor, 6, value.packetLossPercent)
    encodeDoubleElement(descriptor, 7, value.downloadMbps)
    encodeDoubleElement(descriptor, 8, value.uploadMbps)
    encodeIntElement(descriptor, 9, value.qualityScore)
    encodeLongElement(descriptor, 10, value.testedAtEpochMillis)
    encodeBooleanElement(descriptor, 11, value.vpnConnected)
    // String != compares content, so any contextLabel equal to "Direct" is omitted and reads back
    // as "Direct".
    if (shouldEncodeElementDefault(descriptor, 12) || value.contextLabel != "Direct")
        encodeStringElement(descriptor, 12, value.contextLabel)
    if (shouldEncodeElementDefault(descriptor, 13) || value.protocolDisplayName != null)
        encodeNullableSerializableElement(descriptor, 13, String.serializer(), value.protocolDisplayName)
    if (shouldEncodeElementDefault(descriptor, 14) || value.networkTypeLabel != null)
        encodeNullableSerializableElement(descriptor, 14, String.serializer(), value.networkTypeLabel)
  }

  /**
   * SpeedTestResult has no type parameters, so the array is empty.
   */
  public override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

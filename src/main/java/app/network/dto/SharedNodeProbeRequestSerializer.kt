/*
 * Converts SharedNodeProbeRequest to and from kotlinx.serialization formats through a six-element
 * descriptor whose indices tie childSerializers, deserialize and serialize together. The first
 * four elements (token, connection_id, node_id, config_fingerprint) are required non-null strings.
 * The last two (device_id, latency_ms) are optional and nullable. Decoding accepts elements in any
 * order, records which ones arrived in a bitmask, and rejects the input if a required element is
 * missing before building the request. Encoding always writes the four required strings, and
 * writes the optional pair only when non-null or when the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.descriptors.SerialDescriptor

@OptIn(InternalSerializationApi::class)
object SharedNodeProbeRequestSerializer : GeneratedSerializer<SharedNodeProbeRequest> {
    /**
     * The descriptor is built once, when the object initialises, and is passed this serializer as
     * its owner. The element order set here fixes the indices used everywhere below.
     */
    private val DESCRIPTOR: SerialDescriptor = run {
        val elementsCount: Int = 6
        val initDescriptor: PluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.SharedNodeProbeRequest", this, elementsCount)
        // false marks an element as required. The four elements marked false are exactly the ones
        // whose bits form the mask value 15 checked after decoding.
        initDescriptor.addElement("token", false)
        initDescriptor.addElement("connection_id", false)
        initDescriptor.addElement("node_id", false)
        initDescriptor.addElement("config_fingerprint", false)
        // true makes device_id optional, so its absence leaves the property null instead of
        // failing the decode.
        initDescriptor.addElement("device_id", true)
        // The serial name is latency_ms, while the property is latencyMillis, a nullable Int.
        initDescriptor.addElement("latency_ms", true)
        initDescriptor
    }

    override val descriptor: SerialDescriptor
        get() = DESCRIPTOR

    /**
     * Entries follow element order. Only the last two are nullable, matching the optional
     * device_id and latency_ms.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, StringSerializer, StringSerializer, StringSerializer, StringSerializer.nullable, IntSerializer.nullable)

    override fun deserialize(decoder: Decoder): SharedNodeProbeRequest {
        val serialDesc = descriptor
        val serialDecoder = decoder.beginStructure(serialDesc)
        var flag: Boolean = true
        var property1: String? = null
        var property2: String? = null
        var property3: String? = null
        var property4: String? = null
        var property5: String? = null
        var property6: Int? = null
        // Each element read sets its own bit, so token plus latency_ms gives 1 or 32 = 33. The four
        // required elements are bits 1 or 2 or 4 or 8 = 15.
        var properBitMask: Int = 0
        // Loops until decodeElementIndex returns -1 (DECODE_DONE). Any index above 5 throws
        // UnknownFieldException.
        while (flag) {
            when (val readIndex: Int = serialDecoder.decodeElementIndex(serialDesc)) {
                -1 -> flag = false
                0 -> {
                    // Required strings are read with decodeStringElement, unlike the nullable path
                    // used for indices 4 and 5.
                    property1 = serialDecoder.decodeStringElement(serialDesc, 0)
                    properBitMask = properBitMask or 1
                }
                1 -> {
                    property2 = serialDecoder.decodeStringElement(serialDesc, 1)
                    properBitMask = properBitMask or 2
                }
                2 -> {
                    property3 = serialDecoder.decodeStringElement(serialDesc, 2)
                    properBitMask = properBitMask or 4
                }
                3 -> {
                    property4 = serialDecoder.decodeStringElement(serialDesc, 3)
                    properBitMask = properBitMask or 8
                }
                4 -> {
                    // The current value is passed as the previous value, so a repeated key is read
                    // again into the same variable.
                    property5 = serialDecoder.decodeNullableSerializableElement(serialDesc, 4, StringSerializer, property5)
                    properBitMask = properBitMask or 16
                }
                5 -> {
                    property6 = serialDecoder.decodeNullableSerializableElement(serialDesc, 5, IntSerializer, property6)
                    properBitMask = properBitMask or 32
                }
                else -> throw UnknownFieldException(readIndex)
            }
        }
        // endStructure runs before the required-field check, so the whole structure is consumed
        // even when the check then fails.
        serialDecoder.endStructure(serialDesc)
        // A missing required element fails decoding; an absent device_id or latency_ms stays null.
        if ((properBitMask and 15) != 15) throwMissingFieldException(properBitMask, 15, serialDesc)
        // The !! operators hold because the mask check guarantees that indices 0 to 3 were each
        // assigned a decoded String.
        return SharedNodeProbeRequest(property1!!, property2!!, property3!!, property4!!, property5, property6)
    }

    /**
     * Writes elements in index order. The required strings go first, with no null check, because
     * their properties are non-null.
     */
    override fun serialize(encoder: Encoder, value: SharedNodeProbeRequest) {
        val serialDesc = descriptor
        val serialEncoder = encoder.beginStructure(serialDesc)
        // The four required fields are written unconditionally, so encoded output always contains
        // these keys.
        serialEncoder.encodeStringElement(serialDesc, 0, value.token)
        serialEncoder.encodeStringElement(serialDesc, 1, value.connectionId)
        serialEncoder.encodeStringElement(serialDesc, 2, value.nodeId)
        serialEncoder.encodeStringElement(serialDesc, 3, value.configFingerprint)
        // A null deviceId is skipped unless shouldEncodeElementDefault returns true for index 4,
        // in which case an explicit null is written.
        if (serialEncoder.shouldEncodeElementDefault(serialDesc, 4) || value.deviceId != null) {
            serialEncoder.encodeNullableSerializableElement(serialDesc, 4, StringSerializer, value.deviceId)
        }
        // latencyMillis follows the same rule as deviceId, using IntSerializer to match the entry
        // at index 5.
        if (serialEncoder.shouldEncodeElementDefault(serialDesc, 5) || value.latencyMillis != null) {
            serialEncoder.encodeNullableSerializableElement(serialDesc, 5, IntSerializer, value.latencyMillis)
        }
        serialEncoder.endStructure(serialDesc)
    }

    /**
     * SharedNodeProbeRequest has no type parameters, so an empty array is returned.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}

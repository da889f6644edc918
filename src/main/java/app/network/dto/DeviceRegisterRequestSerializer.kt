/*
 * Converts DeviceRegisterRequest to and from six keys, two of which are required. Decoding reads
 * keys in any order and tracks them in a bit mask. It rejects input that lacks a required key
 * before building the request. Encoding always writes the four string fields. It writes
 * device_model and os_version only when they are non-null or when the format asks for defaults.
 * Descriptor order, childSerializers, the decode branches, the mask bits and the constructor
 * arguments all share the same indexes.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object DeviceRegisterRequestSerializer : GeneratedSerializer<DeviceRegisterRequest> {
    /**
     * The false flag marks device_id and app_version as required. product and platform are
     * optional but non-nullable.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.DeviceRegisterRequest", this, 6).apply {
        addElement("device_id", false)
        addElement("product", true)
        addElement("platform", true)
        addElement("app_version", false)
        addElement("device_model", true)
        addElement("os_version", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val ks = String.serializer()
        // Indexes 0 to 3 are non-null strings and indexes 4 and 5 are nullable ones, matching how
        // each branch below decodes them.
        return arrayOf(ks, ks, ks, ks, ks.nullable, ks.nullable)
    }

    override fun deserialize(decoder: Decoder): DeviceRegisterRequest {
        var local0: String? = null
        var local1: String? = null
        var local2: String? = null
        var local3: String? = null
        var local4: String? = null
        var local5: String? = null
        val desc: SerialDescriptor = descriptor
        val composite: CompositeDecoder = decoder.beginStructure(desc)
        var seen0: Int
        // Bit mask of the elements present in the input
        var i = 0
        while (true) {
            val index: Int = composite.decodeElementIndex(desc)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    i = i or 1
                    // decodeStringElement returns a non-null String, so the four plain string keys
                    // always yield a value when present.
                    local0 = composite.decodeStringElement(desc, 0)
                }
                1 -> {
                    i = i or 2
                    local1 = composite.decodeStringElement(desc, 1)
                }
                2 -> {
                    i = i or 4
                    local2 = composite.decodeStringElement(desc, 2)
                }
                3 -> {
                    i = i or 8
                    local3 = composite.decodeStringElement(desc, 3)
                }
                4 -> {
                    i = i or 16
                    val ks: KSerializer<String> = String.serializer()
                    // Nullable elements go through decodeNullableSerializableElement, which yields
                    // null when the input holds an explicit null.
                    local4 = composite.decodeNullableSerializableElement(desc, 4, ks, local4)
                }
                5 -> {
                    i = i or 32
                    val ks: KSerializer<String> = String.serializer()
                    local5 = composite.decodeNullableSerializableElement(desc, 5, ks, local5)
                }
                else -> throw UnknownFieldException(index)
            }
        }
        seen0 = i
        composite.endStructure(desc)
        // device_id and app_version are required: their bits are 1 or 8 = 9, so input missing either
        // fails decoding. An absent product or platform takes its declared default.
        if ((seen0 and 9) != 9) throwMissingFieldException(seen0, 9, desc)
        // The !! casts cannot fail once both required bits have passed the check above. Example:
        // input with only device_id and app_version gives mask 9, passes, and builds a request
        // with a null device model and a null OS version.
        return DeviceRegisterRequest(local0!!, local1 ?: "elteto", local2 ?: "android", local3!!, local4, local5)
    }

    override fun serialize(encoder: Encoder, value: DeviceRegisterRequest) {
        val desc: SerialDescriptor = descriptor
        val composite: CompositeEncoder = encoder.beginStructure(desc)
        // Indexes 0 to 3 are written unconditionally, so product and platform appear in the output
        // even when they equal their defaults.
        composite.encodeStringElement(desc, 0, value.deviceId)
        composite.encodeStringElement(desc, 1, value.product)
        composite.encodeStringElement(desc, 2, value.platform)
        composite.encodeStringElement(desc, 3, value.appVersion)
        // With Json's encodeDefaults off, a null device model is left out instead of being written
        // as null.
        if (composite.shouldEncodeElementDefault(desc, 4) || value.deviceModel != null) {
            composite.encodeNullableSerializableElement(desc, 4, String.serializer(), value.deviceModel)
        }
        if (composite.shouldEncodeElementDefault(desc, 5) || value.osVersion != null) {
            composite.encodeNullableSerializableElement(desc, 5, String.serializer(), value.osVersion)
        }
        composite.endStructure(desc)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

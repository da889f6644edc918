/*
 * Converts ConnectRequest to and from a seven-element structure by hand with
 * kotlinx.serialization. The descriptor fixes each element's name and index, and deserialize and
 * serialize address elements only by those indices, so the three must change together. Decoding
 * gathers elements into locals in whatever order they arrive. It then rejects input lacking
 * node_id or app_version, and fills an absent product or platform from the class defaults.
 * Encoding always writes the four non-null strings and writes the three nullable ones only when
 * set or when the format asks for defaults.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

object ConnectRequestSerializer : KSerializer<ConnectRequest> {
    /**
     * Element order sets the indices used below, so inserting or reordering an entry shifts every
     * index in deserialize and serialize.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.network.ConnectRequest") {
        element<String>("node_id")
        element<String?>("device_id", isOptional = true)
        element<String>("product", isOptional = true)
        element<String>("platform", isOptional = true)
        element<String>("app_version")
        element<String?>("device_name", isOptional = true)
        element<String?>("request_id", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): ConnectRequest = decoder.decodeStructure(descriptor) {
        var nodeId: String? = null
        var deviceId: String? = null
        var product: String? = null
        var platform: String? = null
        var appVersion: String? = null
        var deviceName: String? = null
        var requestId: String? = null
        // Elements may arrive in any order, and a key seen twice overwrites the earlier value,
        // since each branch just reassigns its local.
        loop@ while (true) {
            when (val i = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> nodeId = decodeStringElement(descriptor, 0)
                // The current local is passed as the previous value, so a repeated device_id key
                // is decoded against what was already read.
                1 -> deviceId = decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, deviceId)
                2 -> product = decodeStringElement(descriptor, 2)
                3 -> platform = decodeStringElement(descriptor, 3)
                4 -> appVersion = decodeStringElement(descriptor, 4)
                5 -> deviceName = decodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, deviceName)
                6 -> requestId = decodeNullableSerializableElement(descriptor, 6, String.serializer().nullable, requestId)
                else -> throw UnknownFieldException(i)
            }
        }
        // The message names only the missing keys; with node_id present and app_version absent,
        // the list is just app_version.
        if (nodeId == null || appVersion == null) {
            throw MissingFieldException(
                listOfNotNull("node_id".takeIf { nodeId == null }, "app_version".takeIf { appVersion == null }),
                descriptor.serialName,
            )
        }
        // Absent optional fields fall back to the class defaults.
        val defaults = ConnectRequest(nodeId = nodeId, appVersion = appVersion)
        // A decoded product or platform is kept as is; only a null local, meaning the key never
        // appeared, takes the value from defaults.
        ConnectRequest(
            nodeId = nodeId,
            deviceId = deviceId,
            product = product ?: defaults.product,
            platform = platform ?: defaults.platform,
            appVersion = appVersion,
            deviceName = deviceName,
            requestId = requestId,
        )
    }

    override fun serialize(encoder: Encoder, value: ConnectRequest) = encoder.encodeStructure(descriptor) {
        encodeStringElement(descriptor, 0, value.nodeId)
        // With a format that omits defaults, a null deviceId writes no key at all, and decoding
        // that back yields null again.
        if (shouldEncodeElementDefault(descriptor, 1) || value.deviceId != null) {
            encodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, value.deviceId)
        }
        // Product and platform are always written, even when they equal the class defaults,
        // because no shouldEncodeElementDefault check guards them.
        encodeStringElement(descriptor, 2, value.product)
        encodeStringElement(descriptor, 3, value.platform)
        encodeStringElement(descriptor, 4, value.appVersion)
        if (shouldEncodeElementDefault(descriptor, 5) || value.deviceName != null) {
            encodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, value.deviceName)
        }
        if (shouldEncodeElementDefault(descriptor, 6) || value.requestId != null) {
            encodeNullableSerializableElement(descriptor, 6, String.serializer().nullable, value.requestId)
        }
    }
}

/*
 * Converts StoredSession by hand. type and jwt are required, the four string fields are optional
 * and nullable, and authGeneration is an optional Long that falls back to 0. deserialize collects
 * elements in any order, tracks the ones that arrived in a bitmask, and throws
 * MissingFieldException when type or jwt is absent. serialize always writes type and jwt and omits
 * optional fields that hold their fallback, unless the format asks for defaults, so a round trip
 * gives the same object.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.serializer

@kotlinx.serialization.Serializer(forClass = StoredSession::class)
object StoredSessionSerializer : KSerializer<StoredSession> {
    /**
     * Elements 0 and 1 are not optional, so formats expect type and jwt. Unlike elements 2 to 5,
     * authGeneration is optional but its descriptor is not nullable.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.StoredSession") {
        // SessionType is handled by its own serializer, which is looked up through the reified
        // serializer function.
        element("type", serializer<SessionType>().descriptor)
        element("jwt", String.serializer().descriptor)
        element("userId", String.serializer().nullable.descriptor, isOptional = true)
        element("email", String.serializer().nullable.descriptor, isOptional = true)
        element("deviceId", String.serializer().nullable.descriptor, isOptional = true)
        element("serverDeviceId", String.serializer().nullable.descriptor, isOptional = true)
        element("authGeneration", Long.serializer().descriptor, isOptional = true)
    }

    override fun deserialize(decoder: Decoder): StoredSession {
        var type: SessionType? = null
        var jwt: String? = null
        var userId: String? = null
        var email: String? = null
        var deviceId: String? = null
        var serverDeviceId: String? = null
        var authGeneration: Long? = null
        // Bits 0x01 to 0x40 mark indices 0 to 6. Only bits 0x04 through 0x40 are read afterwards,
        // because type and jwt are checked by null instead.
        var seen = 0

        decoder.decodeStructure(descriptor) {
            while (true) {
                // Indices arrive in any order, and a repeated key overwrites the earlier value. An
                // index outside 0..6 throws SerializationException.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        type = decodeSerializableElement(descriptor, 0, serializer<SessionType>())
                        seen = seen or 0x01
                    }
                    1 -> {
                        jwt = decodeStringElement(descriptor, 1)
                        seen = seen or 0x02
                    }
                    2 -> {
                        userId = decodeNullableSerializableElement(descriptor, 2, String.serializer().nullable)
                        seen = seen or 0x04
                    }
                    3 -> {
                        email = decodeNullableSerializableElement(descriptor, 3, String.serializer().nullable)
                        seen = seen or 0x08
                    }
                    4 -> {
                        deviceId = decodeNullableSerializableElement(descriptor, 4, String.serializer().nullable)
                        seen = seen or 0x10
                    }
                    5 -> {
                        serverDeviceId = decodeNullableSerializableElement(descriptor, 5, String.serializer().nullable)
                        seen = seen or 0x20
                    }
                    6 -> {
                        authGeneration = decodeLongElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("Unknown index $index")
                }
            }
        }

        // A missing type or jwt throws MissingFieldException, and authGeneration becomes 0L when
        // absent. Input holding only type and jwt ends with seen = 0x03 and authGeneration 0L,
        // while authGeneration 7 sets 0x40 and keeps 7.
        return StoredSession(
            type = type ?: throw MissingFieldException("type", descriptor.serialName),
            jwt = jwt ?: throw MissingFieldException("jwt", descriptor.serialName),
            userId = if ((seen and 0x04) != 0) userId else null,
            email = if ((seen and 0x08) != 0) email else null,
            deviceId = if ((seen and 0x10) != 0) deviceId else null,
            serverDeviceId = if ((seen and 0x20) != 0) serverDeviceId else null,
            authGeneration = if ((seen and 0x40) != 0) authGeneration ?: 0L else 0L,
        )
    }

    override fun serialize(encoder: Encoder, value: StoredSession) {
        encoder.encodeStructure(descriptor) {
            encodeSerializableElement(descriptor, 0, serializer<SessionType>(), value.type)
            encodeStringElement(descriptor, 1, value.jwt)
            // A null optional string is dropped unless the format encodes defaults, and decoding
            // its absence gives null again.
            if (shouldEncodeElementDefault(descriptor, 2) || value.userId != null) {
                encodeNullableSerializableElement(descriptor, 2, String.serializer().nullable, value.userId)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.email != null) {
                encodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, value.email)
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.deviceId != null) {
                encodeNullableSerializableElement(descriptor, 4, String.serializer().nullable, value.deviceId)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || value.serverDeviceId != null) {
                encodeNullableSerializableElement(descriptor, 5, String.serializer().nullable, value.serverDeviceId)
            }
            // 0 is the fallback for authGeneration, so it is skipped just like a null. The decoder
            // turns its absence back into 0L.
            if (shouldEncodeElementDefault(descriptor, 6) || value.authGeneration != 0L) {
                encodeLongElement(descriptor, 6, value.authGeneration)
            }
        }
    }
}

/*
 * Converts GrowthConnectionChallenge by hand, using a descriptor of six elements that are all
 * optional and nullable. deserialize reads whatever subset the input holds, in any order, and
 * records the ones it saw in a bitmask. serialize writes a field only when it is non-null or when
 * the format asks for defaults. A missing input field and an explicit null both end up as null, so
 * no field is required.
 */
package app.model

import kotlinx.serialization.KSerializer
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

@kotlinx.serialization.Serializer(forClass = GrowthConnectionChallenge::class)
object GrowthConnectionChallengeSerializer : KSerializer<GrowthConnectionChallenge> {
    /**
     * Element order sets the indices 0 to 5 shared by both methods. Marking every element optional
     * and nullable lets any of them be absent or null in the input.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.GrowthConnectionChallenge") {
        element("token", String.serializer().nullable.descriptor, isOptional = true)
        element("connectionId", String.serializer().nullable.descriptor, isOptional = true)
        element("nodeId", String.serializer().nullable.descriptor, isOptional = true)
        element("expiresAt", String.serializer().nullable.descriptor, isOptional = true)
        // The two counts are Int and go through the nullable Int serializer, so an explicit null
        // is accepted for them.
        element("minimumDurationSeconds", Int.serializer().nullable.descriptor, isOptional = true)
        element("minimumHttpsSuccessCount", Int.serializer().nullable.descriptor, isOptional = true)
    }

    override fun deserialize(decoder: Decoder): GrowthConnectionChallenge {
        var token: String? = null
        var connectionId: String? = null
        var nodeId: String? = null
        var expiresAt: String? = null
        var minimumDurationSeconds: Int? = null
        var minimumHttpsSuccessCount: Int? = null
        // Bit 1 shl n is set once index n has been read, from 0x01 for token up to 0x20 for
        // minimumHttpsSuccessCount. Input holding only nodeId and expiresAt ends with seen = 0x04
        // or 0x08 = 0x0C.
        var seen = 0

        decoder.decodeStructure(descriptor) {
            while (true) {
                // An index outside 0..5 aborts with SerializationException. A repeated key
                // overwrites the earlier value and sets its bit again.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        token = decodeNullableSerializableElement(descriptor, 0, String.serializer().nullable)
                        seen = seen or 0x01
                    }
                    1 -> {
                        connectionId = decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable)
                        seen = seen or 0x02
                    }
                    2 -> {
                        nodeId = decodeNullableSerializableElement(descriptor, 2, String.serializer().nullable)
                        seen = seen or 0x04
                    }
                    3 -> {
                        expiresAt = decodeNullableSerializableElement(descriptor, 3, String.serializer().nullable)
                        seen = seen or 0x08
                    }
                    4 -> {
                        minimumDurationSeconds = decodeNullableSerializableElement(descriptor, 4, Int.serializer().nullable)
                        seen = seen or 0x10
                    }
                    5 -> {
                        minimumHttpsSuccessCount = decodeNullableSerializableElement(descriptor, 5, Int.serializer().nullable)
                        seen = seen or 0x20
                    }
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("Unknown index $index")
                }
            }
        }

        // Each field is taken only when its bit is set and is null otherwise. Because the holders
        // also start null, an unseen field and a null that was read give the same result.
        return GrowthConnectionChallenge(
            token = if ((seen and 0x01) != 0) token else null,
            connectionId = if ((seen and 0x02) != 0) connectionId else null,
            nodeId = if ((seen and 0x04) != 0) nodeId else null,
            expiresAt = if ((seen and 0x08) != 0) expiresAt else null,
            minimumDurationSeconds = if ((seen and 0x10) != 0) minimumDurationSeconds else null,
            minimumHttpsSuccessCount = if ((seen and 0x20) != 0) minimumHttpsSuccessCount else null,
        )
    }

    override fun serialize(encoder: Encoder, value: GrowthConnectionChallenge) {
        encoder.encodeStructure(descriptor) {
            // A null field is written only when shouldEncodeElementDefault reports that the format
            // encodes default values. Otherwise the field is left out entirely, and decoding that
            // absence gives null again.
            if (shouldEncodeElementDefault(descriptor, 0) || value.token != null) {
                encodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, value.token)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.connectionId != null) {
                encodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, value.connectionId)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.nodeId != null) {
                encodeNullableSerializableElement(descriptor, 2, String.serializer().nullable, value.nodeId)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.expiresAt != null) {
                encodeNullableSerializableElement(descriptor, 3, String.serializer().nullable, value.expiresAt)
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.minimumDurationSeconds != null) {
                encodeNullableSerializableElement(descriptor, 4, Int.serializer().nullable, value.minimumDurationSeconds)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || value.minimumHttpsSuccessCount != null) {
                encodeNullableSerializableElement(descriptor, 5, Int.serializer().nullable, value.minimumHttpsSuccessCount)
            }
        }
    }
}

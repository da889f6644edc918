/*
 * Converts GrowthPendingAttempt to and from any kotlinx.serialization format as a structure of six
 * optional, nullable string elements. The descriptor fixes each element's name and index from 0 to
 * 5. serialize writes each field under that index, and deserialize maps each decoded index back to
 * the same field. The descriptor, childSerializers and both methods must therefore list the fields
 * in the same order. Null fields are usually left out of the output and read back as null when
 * absent.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object GrowthPendingAttemptSerializer : GeneratedSerializer<GrowthPendingAttempt> {
    /**
     * The serial name given here is the class name formats see, and it differs from this file's
     * package; changing it can break data that already carries the old name.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.GrowthPendingAttempt") {
        element("id", String.serializer().nullable.descriptor, isOptional = true)
        element("state", String.serializer().nullable.descriptor, isOptional = true)
        element("idempotencyKey", String.serializer().nullable.descriptor, isOptional = true)
        element("createdAt", String.serializer().nullable.descriptor, isOptional = true)
        element("decisionDueAt", String.serializer().nullable.descriptor, isOptional = true)
        element("decidedAt", String.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * Holds one nullable String serializer per descriptor element, in the same index order, so
     * adding a field means adding an entry here too.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
    )

    /**
     * GrowthPendingAttempt has no type parameters, so there are no serializers to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: GrowthPendingAttempt) {
        encoder.encodeStructure(descriptor) {
            // A field is written only when it is non-null or the format asks for defaults. For
            // example, with id = null and state = "x" under default settings, only state is
            // emitted.
            if (shouldEncodeElementDefault(descriptor, 0) || value.id != null) {
                encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.id)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.state != null) {
                encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.state)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.idempotencyKey != null) {
                encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.idempotencyKey)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.createdAt != null) {
                encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.createdAt)
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.decisionDueAt != null) {
                encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.decisionDueAt)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || value.decidedAt != null) {
                encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.decidedAt)
            }
        }
    }

    override fun deserialize(decoder: Decoder): GrowthPendingAttempt {
        return decoder.decodeStructure(descriptor) {
            // Each local starts as null, so an element missing from the input decodes as null,
            // which matches how serialize skips null fields.
            var id: String? = null
            var state: String? = null
            var idempotencyKey: String? = null
            var createdAt: String? = null
            var decisionDueAt: String? = null
            var decidedAt: String? = null

            // Elements may arrive in any order; the loop runs until the decoder reports
            // DECODE_DONE, and any index outside 0 to 5 fails with UnknownFieldException.
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> id = decodeNullableSerializableElement(descriptor, 0, String.serializer())
                    1 -> state = decodeNullableSerializableElement(descriptor, 1, String.serializer())
                    2 -> idempotencyKey = decodeNullableSerializableElement(descriptor, 2, String.serializer())
                    3 -> createdAt = decodeNullableSerializableElement(descriptor, 3, String.serializer())
                    4 -> decisionDueAt = decodeNullableSerializableElement(descriptor, 4, String.serializer())
                    5 -> decidedAt = decodeNullableSerializableElement(descriptor, 5, String.serializer())
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw UnknownFieldException(index)
                }
            }

            // Builds the object only after the whole structure is read, so an element that appears
            // twice keeps its last decoded value.
            GrowthPendingAttempt(
                id = id,
                state = state,
                idempotencyKey = idempotencyKey,
                createdAt = createdAt,
                decisionDueAt = decisionDueAt,
                decidedAt = decidedAt,
            )
        }
    }
}

/*
 * Converts BoostConnectionBinding to and from any kotlinx.serialization format by hand, using one
 * class descriptor whose six element indices both methods share. deserialize accepts the six
 * fields in whatever order the decoder reports them and builds the object only when all six were
 * read. serialize always writes all six in index order. Adding or reordering a field means
 * changing the descriptor, the when branches and the encode calls together.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@kotlinx.serialization.Serializer(forClass = BoostConnectionBinding::class)
object BoostConnectionBindingSerializer : KSerializer<BoostConnectionBinding> {
    /**
     * Element order fixes the indices 0 to 5 used below, and no element is marked optional, so
     * every field counts as required.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.BoostConnectionBinding") {
        element("leaseId", String.serializer().descriptor)
        element("grantId", String.serializer().descriptor)
        element("connectionGeneration", Long.serializer().descriptor)
        element("product", String.serializer().descriptor)
        element("environment", String.serializer().descriptor)
        element("recoveryExpiresAtMillis", Long.serializer().descriptor)
    }

    override fun deserialize(decoder: Decoder): BoostConnectionBinding {
        // Each holder starts null so that a field absent from the input can be told apart from one
        // that was read, since none of the six is nullable.
        var leaseId: String? = null
        var grantId: String? = null
        var connectionGeneration: Long? = null
        var product: String? = null
        var environment: String? = null
        var recoveryExpiresAtMillis: Long? = null

        decoder.decodeStructure(descriptor) {
            while (true) {
                // Indices may arrive in any order, and a repeated key overwrites the earlier
                // value. Any index outside 0..5 stops decoding with SerializationException.
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        leaseId = decodeStringElement(descriptor, 0)
                    }
                    1 -> {
                        grantId = decodeStringElement(descriptor, 1)
                    }
                    2 -> {
                        connectionGeneration = decodeLongElement(descriptor, 2)
                    }
                    3 -> {
                        product = decodeStringElement(descriptor, 3)
                    }
                    4 -> {
                        environment = decodeStringElement(descriptor, 4)
                    }
                    5 -> {
                        recoveryExpiresAtMillis = decodeLongElement(descriptor, 5)
                    }
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("Unknown index $index")
                }
            }
        }

        // A holder still null here was never in the input, so construction throws
        // MissingFieldException with that field and the serial name. For example, input lacking
        // environment fails even when the other five are present.
        return BoostConnectionBinding(
            leaseId = leaseId ?: throw MissingFieldException("leaseId", descriptor.serialName),
            grantId = grantId ?: throw MissingFieldException("grantId", descriptor.serialName),
            connectionGeneration = connectionGeneration ?: throw MissingFieldException("connectionGeneration", descriptor.serialName),
            product = product ?: throw MissingFieldException("product", descriptor.serialName),
            environment = environment ?: throw MissingFieldException("environment", descriptor.serialName),
            recoveryExpiresAtMillis = recoveryExpiresAtMillis ?: throw MissingFieldException("recoveryExpiresAtMillis", descriptor.serialName),
        )
    }

    override fun serialize(encoder: Encoder, value: BoostConnectionBinding) {
        // Every field is written unconditionally, so the output always decodes back without a
        // missing-field error.
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.leaseId)
            encodeStringElement(descriptor, 1, value.grantId)
            encodeLongElement(descriptor, 2, value.connectionGeneration)
            encodeStringElement(descriptor, 3, value.product)
            encodeStringElement(descriptor, 4, value.environment)
            encodeLongElement(descriptor, 5, value.recoveryExpiresAtMillis)
        }
    }
}

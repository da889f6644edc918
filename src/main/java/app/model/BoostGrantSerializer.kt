/*
 * Converts BoostGrant to and from a structured format, with the descriptor naming nine elements in
 * a fixed order whose indexes match childSerializers and the branches of deserialize and
 * serialize. Decoding reads elements into nullable locals in whatever order the decoder reports
 * them, then builds the object and fails only when grantId never arrived. Encoding always writes
 * grantId, and writes every other element only when it differs from its default or the encoder
 * asks for defaults, so a round trip restores the same values. Reordering or adding an element
 * means changing all of these places together.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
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

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
public object BoostGrantSerializer : GeneratedSerializer<BoostGrant> {

    /**
     * Lists one serializer per element in descriptor order; index 2 is not nullable because status
     * has a non-null default, and every element besides grantId and status accepts null.
     */
    public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer().nullable,
        GrantStatus.serializer(),
        Long.serializer().nullable,
        String.serializer().nullable,
        Long.serializer().nullable,
        Long.serializer().nullable,
        Long.serializer().nullable,
        Boolean.serializer().nullable,
    )

    /**
     * Stores each element in its local as the decoder reports its index, then maps the locals to
     * constructor arguments.
     */
    public override fun deserialize(decoder: Decoder): BoostGrant {
        // Each local starts as null, meaning not seen; for grantId, a null after the loop means
        // the input had no grantId.
        var field0: String? = null
        var field1: String? = null
        var field2: GrantStatus? = null
        var field3: Long? = null
        var field4: String? = null
        var field5: Long? = null
        var field6: Long? = null
        var field7: Long? = null
        var field8: Boolean? = null
        decoder.decodeStructure(
            descriptor,
        ) {
            // Loops until the decoder returns DECODE_DONE; a repeated element replaces the value
            // decoded earlier.
            LOOP@ while (true) {
                when (val i = decodeElementIndex(descriptor)) {
                    // grantId is read as a non-nullable string, unlike the other text elements.
                    0 -> field0 = decodeStringElement(
                        descriptor = descriptor,
                        index = 0
                    )
                    // previousValue hands any value already decoded for this index to the library,
                    // for use when the same element appears twice.
                    1 -> field1 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 1,
                        deserializer = String.serializer(),
                        previousValue = field1
                    )
                    // status uses the non-nullable path; if it is absent, field2 stays null and
                    // the builder below substitutes UNKNOWN.
                    2 -> field2 = decodeSerializableElement(
                        descriptor = descriptor,
                        index = 2,
                        deserializer = GrantStatus.serializer(),
                        previousValue = field2
                    )
                    3 -> field3 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 3,
                        deserializer = Long.serializer(),
                        previousValue = field3
                    )
                    4 -> field4 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 4,
                        deserializer = String.serializer(),
                        previousValue = field4
                    )
                    5 -> field5 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 5,
                        deserializer = Long.serializer(),
                        previousValue = field5
                    )
                    6 -> field6 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 6,
                        deserializer = Long.serializer(),
                        previousValue = field6
                    )
                    7 -> field7 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 7,
                        deserializer = Long.serializer(),
                        previousValue = field7
                    )
                    8 -> field8 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 8,
                        deserializer = Boolean.serializer(),
                        previousValue = field8
                    )
                    // DECODE_DONE ends the structure; any index outside 0 to 8 stops decoding with
                    // UnknownFieldException.
                    CompositeDecoder.DECODE_DONE -> break@LOOP
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // A missing grantId throws MissingFieldException naming grantId and the descriptor's
        // serial name, status falls back to UNKNOWN, and every other field keeps null when absent;
        // for example, input holding only grantId "g1" yields BoostGrant("g1") with every other
        // field at its default.
        return BoostGrant(
            grantId = field0 ?: throw MissingFieldException("grantId", descriptor.serialName),
            source = field1,
            status = field2 ?: GrantStatus.UNKNOWN,
            durationSec = field3,
            periodId = field4,
            availableExpiresAtMillis = field5,
            activatedAtMillis = field6,
            expiresAtMillis = field7,
            activationStartsTimer = field8,
        )
    }

    /**
     * Writes the elements in index order inside one structure, which encodeStructure closes after
     * the block.
     */
    public override fun serialize(encoder: Encoder, value: BoostGrant) {
        encoder.encodeStructure(
            descriptor,
        ) {
            // grantId is written without a check because it has no default and is non-optional in
            // the descriptor.
            encodeStringElement(
                descriptor = descriptor,
                index = 0,
                value = value.grantId
            )
            // shouldEncodeElementDefault is true when the format is set to encode defaults;
            // otherwise a null source is left out, and leaving it out still decodes back to null.
            if (shouldEncodeElementDefault(descriptor, 1) || value.source != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 1,
                    serializer = String.serializer(),
                    value = value.source
                )
            }
            // status is compared with UNKNOWN rather than null, matching its constructor default,
            // so a grant with status UNKNOWN can be omitted and still decodes as UNKNOWN.
            if (shouldEncodeElementDefault(descriptor, 2) || value.status != GrantStatus.UNKNOWN) {
                encodeSerializableElement(
                    descriptor = descriptor,
                    index = 2,
                    serializer = GrantStatus.serializer(),
                    value = value.status
                )
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.durationSec != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 3,
                    serializer = Long.serializer(),
                    value = value.durationSec
                )
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.periodId != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 4,
                    serializer = String.serializer(),
                    value = value.periodId
                )
            }
            if (shouldEncodeElementDefault(descriptor, 5) || value.availableExpiresAtMillis != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 5,
                    serializer = Long.serializer(),
                    value = value.availableExpiresAtMillis
                )
            }
            if (shouldEncodeElementDefault(descriptor, 6) || value.activatedAtMillis != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 6,
                    serializer = Long.serializer(),
                    value = value.activatedAtMillis
                )
            }
            if (shouldEncodeElementDefault(descriptor, 7) || value.expiresAtMillis != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 7,
                    serializer = Long.serializer(),
                    value = value.expiresAtMillis
                )
            }
            // A grant passed through copyWithoutActivationTimer has this field null, so it drops
            // this element when defaults are not encoded.
            if (shouldEncodeElementDefault(descriptor, 8) || value.activationStartsTimer != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 8,
                    serializer = Boolean.serializer(),
                    value = value.activationStartsTimer
                )
            }
        }
    }

    /**
     * Element names are the keys in the encoded form, and their order fixes the indexes used
     * above; only grantId is non-optional, so a decoder may treat the others as possibly missing.
     */
    public override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.BoostGrant") {
        element("grantId", String.serializer().descriptor, isOptional = false)
        element("source", String.serializer().nullable.descriptor, isOptional = true)
        element("status", GrantStatus.serializer().descriptor, isOptional = true)
        element("durationSec", Long.serializer().nullable.descriptor, isOptional = true)
        element("periodId", String.serializer().nullable.descriptor, isOptional = true)
        element("availableExpiresAtMillis", Long.serializer().nullable.descriptor, isOptional = true)
        element("activatedAtMillis", Long.serializer().nullable.descriptor, isOptional = true)
        element("expiresAtMillis", Long.serializer().nullable.descriptor, isOptional = true)
        element("activationStartsTimer", Boolean.serializer().nullable.descriptor, isOptional = true)
    }
}

/*
 * Converts UserSummary to and from a structured format with eight elements, of which only id and
 * status are required. Decoding tracks the elements it has seen in bitMask0 and rejects input that
 * lacks id or status. Absent nullable fields are filled with null and absent traffic counters with
 * 0. Encoding always writes id and status, and writes every other element only when it differs
 * from that default or the encoder asks for defaults. TrafficStateSnapshotSerializer handles the
 * nested trafficState in both directions.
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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
public object UserSummarySerializer : GeneratedSerializer<UserSummary> {

    /**
     * Index 0 (id) and index 2 (status) are non-nullable strings, 5 and 6 are non-nullable longs,
     * and the rest accept null, with index 7 delegating to TrafficStateSnapshotSerializer.
     */
    public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer().nullable,
        String.serializer(),
        String.serializer().nullable,
        Boolean.serializer().nullable,
        Long.serializer(),
        Long.serializer(),
        TrafficStateSnapshotSerializer.nullable,
    )

    public override fun deserialize(decoder: Decoder): UserSummary {
        // id and status start as null, so the !! below only runs after the mask check has shown
        // both were read.
        var field0: String? = null
        var field1: String? = null
        var field2: String? = null
        var field3: String? = null
        var field4: Boolean? = null
        // Traffic counters start at 0L, which is the value used when the input omits them.
        var field5 = 0L
        var field6 = 0L
        var field7: TrafficStateSnapshot? = null
        // Holds one bit per element, from 0x1 for index 0 up to 0x80 for index 7, each set right
        // after that element is decoded.
        var bitMask0 = 0
        decoder.decodeStructure(
            descriptor,
        ) {
            LOOP@ while (true) {
                when (val i = decodeElementIndex(descriptor)) {
                    0 -> {
                        field0 = decodeStringElement(
                            descriptor = descriptor,
                            index = 0
                        )
                        bitMask0 = bitMask0 or 0x1
                    }
                    1 -> {
                        // email is nullable, so an explicit null and an absent email both leave
                        // field1 null; only bit 0x2 tells them apart, and the required-field check
                        // ignores that bit.
                        field1 = decodeNullableSerializableElement(
                            descriptor = descriptor,
                            index = 1,
                            deserializer = String.serializer(),
                            previousValue = field1
                        )
                        bitMask0 = bitMask0 or 0x2
                    }
                    2 -> {
                        field2 = decodeStringElement(
                            descriptor = descriptor,
                            index = 2
                        )
                        bitMask0 = bitMask0 or 0x4
                    }
                    3 -> {
                        field3 = decodeNullableSerializableElement(
                            descriptor = descriptor,
                            index = 3,
                            deserializer = String.serializer(),
                            previousValue = field3
                        )
                        bitMask0 = bitMask0 or 0x8
                    }
                    4 -> {
                        field4 = decodeNullableSerializableElement(
                            descriptor = descriptor,
                            index = 4,
                            deserializer = Boolean.serializer(),
                            previousValue = field4
                        )
                        bitMask0 = bitMask0 or 0x10
                    }
                    5 -> {
                        field5 = decodeLongElement(
                            descriptor = descriptor,
                            index = 5
                        )
                        bitMask0 = bitMask0 or 0x20
                    }
                    6 -> {
                        field6 = decodeLongElement(
                            descriptor = descriptor,
                            index = 6
                        )
                        bitMask0 = bitMask0 or 0x40
                    }
                    7 -> {
                        // trafficState is decoded by TrafficStateSnapshotSerializer; a null or
                        // absent value leaves field7 null.
                        field7 = decodeNullableSerializableElement(
                            descriptor = descriptor,
                            index = 7,
                            deserializer = TrafficStateSnapshotSerializer,
                            previousValue = field7
                        )
                        bitMask0 = bitMask0 or 0x80
                    }
                    CompositeDecoder.DECODE_DONE -> break@LOOP
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // only id (0x1) and status (0x4) are required
        if ((bitMask0 and 0x5) != 0x5) {
            // throwMissingFieldException uses the seen bits and the 0x5 mask to report what is
            // absent; for example, a bitMask0 of 0x61 has id but not status, since 0x61 and 0x5
            // gives 0x1.
            throwMissingFieldException(bitMask0, 0x5, descriptor)
        }
        // field0 and field2 are non-null here because the mask check passed; every other field
        // takes its local as decoded or left at its starting value.
        return UserSummary(
            id = field0!!,
            email = field1,
            status = field2!!,
            planName = field3,
            isGuest = field4,
            trafficUsed = field5,
            trafficLimit = field6,
            trafficState = field7,
        )
    }

    public override fun serialize(encoder: Encoder, value: UserSummary) {
        encoder.encodeStructure(
            descriptor,
        ) {
            // id and status are written unconditionally because the descriptor marks them
            // non-optional.
            encodeStringElement(
                descriptor = descriptor,
                index = 0,
                value = value.id
            )
            if (shouldEncodeElementDefault(descriptor, 1) || value.email != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 1,
                    serializer = String.serializer(),
                    value = value.email
                )
            }
            encodeStringElement(
                descriptor = descriptor,
                index = 2,
                value = value.status
            )
            if (shouldEncodeElementDefault(descriptor, 3) || value.planName != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 3,
                    serializer = String.serializer(),
                    value = value.planName
                )
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.isGuest != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 4,
                    serializer = Boolean.serializer(),
                    value = value.isGuest
                )
            }
            // Counters are compared with 0L, matching the decode default, so a zero counter is
            // omitted and comes back as 0 when the format does not encode defaults.
            if (shouldEncodeElementDefault(descriptor, 5) || value.trafficUsed != 0L) {
                encodeLongElement(
                    descriptor = descriptor,
                    index = 5,
                    value = value.trafficUsed
                )
            }
            if (shouldEncodeElementDefault(descriptor, 6) || value.trafficLimit != 0L) {
                encodeLongElement(
                    descriptor = descriptor,
                    index = 6,
                    value = value.trafficLimit
                )
            }
            if (shouldEncodeElementDefault(descriptor, 7) || value.trafficState != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 7,
                    serializer = TrafficStateSnapshotSerializer,
                    value = value.trafficState
                )
            }
        }
    }

    /**
     * Names and order define the indexes used above; trafficUsed and trafficLimit are optional but
     * not nullable, which is why an absent counter decodes as 0.
     */
    public override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.UserSummary") {
        element("id", String.serializer().descriptor, isOptional = false)
        element("email", String.serializer().nullable.descriptor, isOptional = true)
        element("status", String.serializer().descriptor, isOptional = false)
        element("planName", String.serializer().nullable.descriptor, isOptional = true)
        element("isGuest", Boolean.serializer().nullable.descriptor, isOptional = true)
        element("trafficUsed", Long.serializer().descriptor, isOptional = true)
        element("trafficLimit", Long.serializer().descriptor, isOptional = true)
        element("trafficState", TrafficStateSnapshotSerializer.nullable.descriptor, isOptional = true)
    }
}

/*
 * Converts ServerDisplayNaming to and from a structured format where all five elements, prefix,
 * index, indexKind, shortName and fullName, are optional and nullable. Decoding fills nullable
 * locals as elements arrive and builds the object with named arguments, so input with no elements
 * yields an object with every field null. Encoding leaves out each null field unless the encoder
 * asks for defaults, so null and absent round-trip to the same value. The descriptor,
 * childSerializers and both directions share one index order.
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
public object ServerDisplayNamingSerializer : GeneratedSerializer<ServerDisplayNaming> {

    /**
     * Element 1 is a nullable Int, and the other four are nullable strings, all in descriptor
     * order.
     */
    public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        Int.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
    )

    /**
     * Needs no bit mask because no element is required and null already stands for absent.
     */
    public override fun deserialize(decoder: Decoder): ServerDisplayNaming {
        var field0: String? = null
        var field1: Int? = null
        var field2: String? = null
        var field3: String? = null
        var field4: String? = null
        decoder.decodeStructure(
            descriptor,
        ) {
            LOOP@ while (true) {
                when (val i = decodeElementIndex(descriptor)) {
                    // previousValue carries any earlier value for this index, which is passed to
                    // the deserializer if the element repeats.
                    0 -> field0 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 0,
                        deserializer = String.serializer(),
                        previousValue = field0
                    )
                    1 -> field1 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 1,
                        deserializer = Int.serializer(),
                        previousValue = field1
                    )
                    2 -> field2 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 2,
                        deserializer = String.serializer(),
                        previousValue = field2
                    )
                    3 -> field3 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 3,
                        deserializer = String.serializer(),
                        previousValue = field3
                    )
                    4 -> field4 = decodeNullableSerializableElement(
                        descriptor = descriptor,
                        index = 4,
                        deserializer = String.serializer(),
                        previousValue = field4
                    )
                    // DECODE_DONE ends the loop; an index past 4 throws UnknownFieldException
                    // rather than being skipped.
                    CompositeDecoder.DECODE_DONE -> break@LOOP
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // Every field is passed by name, including nulls for elements that never appeared; for
        // example, input with only shortName "A" gives prefix, index, indexKind and fullName as
        // null.
        return ServerDisplayNaming(
            prefix = field0,
            index = field1,
            indexKind = field2,
            shortName = field3,
            fullName = field4,
        )
    }

    /**
     * Each element follows one rule: it is written when non-null, or when
     * shouldEncodeElementDefault reports that the format encodes defaults, in which case nulls are
     * written too.
     */
    public override fun serialize(encoder: Encoder, value: ServerDisplayNaming) {
        encoder.encodeStructure(
            descriptor,
        ) {
            if (shouldEncodeElementDefault(descriptor, 0) || value.prefix != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 0,
                    serializer = String.serializer(),
                    value = value.prefix
                )
            }
            // index is compared with null, not zero, so an index of 0 is still written.
            if (shouldEncodeElementDefault(descriptor, 1) || value.index != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 1,
                    serializer = Int.serializer(),
                    value = value.index
                )
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.indexKind != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 2,
                    serializer = String.serializer(),
                    value = value.indexKind
                )
            }
            if (shouldEncodeElementDefault(descriptor, 3) || value.shortName != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 3,
                    serializer = String.serializer(),
                    value = value.shortName
                )
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.fullName != null) {
                encodeNullableSerializableElement(
                    descriptor = descriptor,
                    index = 4,
                    serializer = String.serializer(),
                    value = value.fullName
                )
            }
        }
    }

    /**
     * Every element is marked optional, which matches deserialize never raising a missing-field
     * error.
     */
    public override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.ServerDisplayNaming") {
        element("prefix", String.serializer().nullable.descriptor, isOptional = true)
        element("index", Int.serializer().nullable.descriptor, isOptional = true)
        element("indexKind", String.serializer().nullable.descriptor, isOptional = true)
        element("shortName", String.serializer().nullable.descriptor, isOptional = true)
        element("fullName", String.serializer().nullable.descriptor, isOptional = true)
    }
}

/*
 * Converts BoostPeriod to and from kotlinx.serialization formats, with id as the only required
 * element. The other three elements are nullable and optional: the start time, the end time and
 * the timezone. Deserialize reads elements in input order and sets a bit for each. After
 * endStructure, it throws MissingFieldException only if id was never seen. Serialize always writes
 * id, and writes each optional field only when it is non-null or the format wants defaults.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object BoostPeriodSerializer : GeneratedSerializer<BoostPeriod> {
    /**
     * Element indexes here, 0 for id through 3 for timezone, are the numbers every decode and
     * encode call below passes.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.BoostPeriod") {
        element("id", String.serializer().descriptor, isOptional = false)
        element("startsAtMillis", Long.serializer().nullable.descriptor, isOptional = true)
        element("endsAtMillis", Long.serializer().nullable.descriptor, isOptional = true)
        element("timezone", String.serializer().nullable.descriptor, isOptional = true)
    }

    /**
     * Order must match the descriptor; the three nullable wrappers line up with the optional
     * elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            Long.serializer().nullable,
            Long.serializer().nullable,
            String.serializer().nullable
        )
    }

    override fun deserialize(decoder: Decoder): BoostPeriod {
        val serialDesc = descriptor
        var localStruct = decoder.beginStructure(serialDesc)
        // bitmask of the elements that were read
        var localBM = 0
        var id: String? = null
        var startsAtMillis: Long? = null
        var endsAtMillis: Long? = null
        var timezone: String? = null
        var readAll = true
        // Reading stops at -1; an unexpected index throws instead of being skipped.
        while (readAll) {
            val index = localStruct.decodeElementIndex(serialDesc)
            when (index) {
                -1 -> {
                    readAll = false
                }
                0 -> {
                    id = localStruct.decodeStringElement(serialDesc, 0)
                    localBM = localBM or 0x1
                }
                1 -> {
                    // A present key with a null value still sets bit 0x2, but the result is the
                    // same as an absent key, because both leave startsAtMillis null.
                    startsAtMillis = localStruct.decodeNullableSerializableElement(serialDesc, 1, Long.serializer(), startsAtMillis)
                    localBM = localBM or 0x2
                }
                2 -> {
                    endsAtMillis = localStruct.decodeNullableSerializableElement(serialDesc, 2, Long.serializer(), endsAtMillis)
                    localBM = localBM or 0x4
                }
                3 -> {
                    timezone = localStruct.decodeNullableSerializableElement(serialDesc, 3, String.serializer(), timezone)
                    localBM = localBM or 0x8
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        localStruct.endStructure(serialDesc)
        // only "id" is required
        if ((localBM and 0x1) == 0) {
            throw MissingFieldException(listOf(serialDesc.getElementName(0)), serialDesc.serialName)
        }
        // The id assertion is safe after the bit check; the optional fields pass through as read
        // or null.
        return BoostPeriod(id!!, startsAtMillis, endsAtMillis, timezone)
    }

    override fun serialize(encoder: Encoder, value: BoostPeriod) {
        val serialDesc = descriptor
        val localOutput = encoder.beginStructure(serialDesc)
        localOutput.encodeStringElement(serialDesc, 0, value.id)
        // Each optional field is skipped when it is null and the format does not encode defaults,
        // so the output carries only the set times and timezone.
        if (localOutput.shouldEncodeElementDefault(serialDesc, 1) || value.startsAtMillis != null) {
            localOutput.encodeNullableSerializableElement(serialDesc, 1, Long.serializer(), value.startsAtMillis)
        }
        if (localOutput.shouldEncodeElementDefault(serialDesc, 2) || value.endsAtMillis != null) {
            localOutput.encodeNullableSerializableElement(serialDesc, 2, Long.serializer(), value.endsAtMillis)
        }
        if (localOutput.shouldEncodeElementDefault(serialDesc, 3) || value.timezone != null) {
            localOutput.encodeNullableSerializableElement(serialDesc, 3, String.serializer(), value.timezone)
        }
        localOutput.endStructure(serialDesc)
    }

    /**
     * BoostPeriod has no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}

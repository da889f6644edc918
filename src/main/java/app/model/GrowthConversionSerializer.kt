/*
 * Maps GrowthConversion to and from a ten-element structure in which every element is optional and
 * nullable: four strings, two Int fields, a Long byte count, two more strings and a nested pending
 * attempt. Element indices 0 to 9 are set by the descriptor. They tie together childSerializers,
 * the when branches in deserialize, the if blocks in serialize and the positional constructor
 * call, so inserting or reordering a field means changing all four together. The nested
 * pendingAttempt is handed to GrowthPendingAttemptSerializer in both directions.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object GrowthConversionSerializer : GeneratedSerializer<GrowthConversion> {
    /**
     * Ten elements, all optional, so any subset of keys, including none, decodes without a
     * missing-field error. Formats see the serial name given here as the type name, not the Kotlin
     * package.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.model.GrowthConversion", this, 10).also {
        it.addElement("state", isOptional = true)
        it.addElement("campaignCode", isOptional = true)
        it.addElement("campaignVersion", isOptional = true)
        it.addElement("variant", isOptional = true)
        it.addElement("currentStep", isOptional = true)
        it.addElement("stageCount", isOptional = true)
        it.addElement("nextRewardBytes", isOptional = true)
        it.addElement("finalAccessMode", isOptional = true)
        it.addElement("nextEligibleAt", isOptional = true)
        it.addElement("pendingAttempt", isOptional = true)
    }

    /**
     * Index order must match the descriptor: strings at 0 to 3, Int at 4 and 5, Long at 6 for
     * nextRewardBytes, strings at 7 and 8, and the nested attempt at 9.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, Int.serializer().nullable, Int.serializer().nullable, Long.serializer().nullable, String.serializer().nullable, String.serializer().nullable, GrowthPendingAttemptSerializer.nullable)
    }

    /**
     * Empty because GrowthConversion takes no type parameters.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    override fun deserialize(decoder: Decoder): GrowthConversion {
        var decodedElementIndex0: Int
        val serialDesc = descriptor
        var composite = decoder.beginStructure(serialDesc)
        var flag = true
        decodedElementIndex0 = 0
        // Every slot starts null, so any element the input omits reaches the constructor as null.
        var s0: String? = null
        var s1: String? = null
        var s2: String? = null
        var s3: String? = null
        var i0: Int? = null
        var i1: Int? = null
        var l0: Long? = null
        var s4: String? = null
        var s5: String? = null
        var snapshot: GrowthPendingAttempt? = null
        // Reads elements in the order the format supplies them until decodeElementIndex returns
        // -1. Any index past 9 throws UnknownFieldException. For input holding only state and
        // currentStep, branches 0 and 4 run and the other eight values stay null.
        while (flag) {
            when (val elementIndex = composite.decodeElementIndex(serialDesc)) {
                -1 -> flag = false
                0 -> {
                    s0 = (composite.decodeNullableSerializableElement(serialDesc, 0, deserializer = String.serializer(), previousValue = s0) as String?)
                    decodedElementIndex0 = decodedElementIndex0 or 1
                }
                1 -> {
                    s1 = (composite.decodeNullableSerializableElement(serialDesc, 1, deserializer = String.serializer(), previousValue = s1) as String?)
                    decodedElementIndex0 = decodedElementIndex0 or 2
                }
                2 -> {
                    s2 = (composite.decodeNullableSerializableElement(serialDesc, 2, deserializer = String.serializer(), previousValue = s2) as String?)
                    decodedElementIndex0 = decodedElementIndex0 or 4
                }
                3 -> {
                    s3 = (composite.decodeNullableSerializableElement(serialDesc, 3, deserializer = String.serializer(), previousValue = s3) as String?)
                    decodedElementIndex0 = decodedElementIndex0 or 8
                }
                4 -> {
                    i0 = (composite.decodeNullableSerializableElement(serialDesc, 4, deserializer = kotlin.Int.serializer(), previousValue = i0) as Int?)
                    decodedElementIndex0 = decodedElementIndex0 or 16
                }
                5 -> {
                    i1 = (composite.decodeNullableSerializableElement(serialDesc, 5, deserializer = kotlin.Int.serializer(), previousValue = i1) as Int?)
                    decodedElementIndex0 = decodedElementIndex0 or 32
                }
                6 -> {
                    // Decoded as Long, so byte counts above 2147483647 still fit.
                    l0 = (composite.decodeNullableSerializableElement(serialDesc, 6, deserializer = kotlin.Long.serializer(), previousValue = l0) as Long?)
                    decodedElementIndex0 = decodedElementIndex0 or 64
                }
                7 -> {
                    s4 = (composite.decodeNullableSerializableElement(serialDesc, 7, deserializer = String.serializer(), previousValue = s4) as String?)
                    decodedElementIndex0 = decodedElementIndex0 or 128
                }
                8 -> {
                    s5 = (composite.decodeNullableSerializableElement(serialDesc, 8, deserializer = String.serializer(), previousValue = s5) as String?)
                    decodedElementIndex0 = decodedElementIndex0 or 256
                }
                9 -> {
                    // The nested attempt is decoded by its own serializer. previousValue passes
                    // any attempt already decoded for a repeated key, which the library may use
                    // when merging.
                    snapshot = (composite.decodeNullableSerializableElement(serialDesc, 9, deserializer = GrowthPendingAttemptSerializer, previousValue = snapshot) as GrowthPendingAttempt?)
                    decodedElementIndex0 = decodedElementIndex0 or 512
                }
                else -> throw UnknownFieldException(elementIndex)
            }
        }
        composite.endStructure(serialDesc)
        // Arguments are positional in descriptor order. Swapping two same-typed strings such as s4
        // and s5 would silently exchange finalAccessMode and nextEligibleAt.
        return GrowthConversion(s0, s1, s2, s3, i0, i1, l0, s4, s5, snapshot)
    }

    override fun serialize(encoder: Encoder, value: GrowthConversion) {
        val serialDesc = descriptor
        // Fields are written in index order between beginStructure and endStructure, and
        // endStructure must follow the last element so the format can close the object.
        val composite = encoder.beginStructure(serialDesc)
        // A null field is skipped unless the format requests defaults (such as Json encodeDefaults
        // = true). With default Json settings, a value with state = "x", currentStep = 2 and the
        // rest null encodes only those two keys, which decode back to an equal value.
        if (composite.shouldEncodeElementDefault(serialDesc, 0) || value.state != null) {
            composite.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), value.state)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 1) || value.campaignCode != null) {
            composite.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), value.campaignCode)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 2) || value.campaignVersion != null) {
            composite.encodeNullableSerializableElement(serialDesc, 2, String.serializer(), value.campaignVersion)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 3) || value.variant != null) {
            composite.encodeNullableSerializableElement(serialDesc, 3, String.serializer(), value.variant)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 4) || value.currentStep != null) {
            composite.encodeNullableSerializableElement(serialDesc, 4, kotlin.Int.serializer(), value.currentStep)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 5) || value.stageCount != null) {
            composite.encodeNullableSerializableElement(serialDesc, 5, kotlin.Int.serializer(), value.stageCount)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 6) || value.nextRewardBytes != null) {
            composite.encodeNullableSerializableElement(serialDesc, 6, kotlin.Long.serializer(), value.nextRewardBytes)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 7) || value.finalAccessMode != null) {
            composite.encodeNullableSerializableElement(serialDesc, 7, String.serializer(), value.finalAccessMode)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 8) || value.nextEligibleAt != null) {
            composite.encodeNullableSerializableElement(serialDesc, 8, String.serializer(), value.nextEligibleAt)
        }

        if (composite.shouldEncodeElementDefault(serialDesc, 9) || value.pendingAttempt != null) {
            // Non-null attempts go through GrowthPendingAttemptSerializer, the same serializer
            // deserialize uses, so both directions agree on its shape.
            composite.encodeNullableSerializableElement(serialDesc, 9, GrowthPendingAttemptSerializer, value.pendingAttempt)
        }

        composite.endStructure(serialDesc)
    }
}

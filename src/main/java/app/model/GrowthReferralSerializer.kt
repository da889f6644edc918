/*
 * Reads and writes GrowthReferral as an object with two optional nullable elements: index 0 is a
 * String and index 1 a GrowthConnectionChallenge handled by GrowthConnectionChallengeSerializer.
 * deserialize reads decoder indices until -1 and builds the value from the two locals. serialize
 * writes each element only when it is non-null or the encoder asks for defaults.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object GrowthReferralSerializer : GeneratedSerializer<GrowthReferral> {
    /**
     * Call order gives state index 0 and challenge index 1, the numbers used in both element
     * switches below.
     */
    public override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(serialName =
            "com.elteto.core.model.GrowthReferral", generatedSerializer = this, elementsCount = 2).apply {
            addElement("state", isOptional = true)
            addElement("challenge", isOptional = true)
    }
    public override fun childSerializers(): Array<KSerializer<*>> {
        // Same order as the descriptor: a nullable String, then the nullable challenge serializer.
        return arrayOf(String.serializer().nullable, GrowthConnectionChallengeSerializer.nullable)
    }

    public override
    fun deserialize(decoder: Decoder): GrowthReferral {
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        var state: String? = null
        var seen = 0
        var challenge: GrowthConnectionChallenge? = null
        // Only -1 breaks the loop. Index 1 reads challenge, index 0 reads state, and any other
        // index throws UnknownFieldException.
        while (true) {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            if (index == -1) {
                break
            }
            if(index != 0) {
                if(index != 1) {
                    throw UnknownFieldException(index)

                } else {
                    challenge = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, GrowthConnectionChallengeSerializer, challenge)
                    seen = seen or 2
                }
            } else {
                // previousValue is the current state, so when the key repeats the later decoded
                // value is kept.
                state = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), state)
                seen = seen or 1
            }
        }
        compositeDecoder.endStructure(descriptor)
        // With no element read, both values are null.
        return GrowthReferral(state, challenge)
    }

    public override fun serialize(encoder: Encoder, value: GrowthReferral): Unit {
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // Each element checks shouldEncodeElementDefault for its own index. With state null,
        // challenge set and defaults off, only challenge is written.
        val encodeState = compositeEncoder.shouldEncodeElementDefault(descriptor, 0)
        val state = value.state
        if(encodeState || state != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), state)
        }

        val encodeChallenge = compositeEncoder.shouldEncodeElementDefault(descriptor, 1)
        val challenge = value.challenge
        if(encodeChallenge || challenge != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 1, GrowthConnectionChallengeSerializer, challenge)
        }

        compositeEncoder.endStructure(descriptor)
    }

    /**
     * GrowthReferral has no type parameters, so the array is empty.
     */
    public override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

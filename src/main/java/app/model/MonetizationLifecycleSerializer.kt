/*
 * kotlinx serializer for MonetizationLifecycle with two optional elements: a nullable Int at index
 * 0 and, at index 1, a list whose serializer comes from the companion's fieldSerializers. Decoding
 * loops over element indices and marks each one it finds in a bitmask. There are no required
 * fields, so decoding never throws because an element is missing. An absent list becomes an empty
 * list. Encoding works the same way in reverse: it omits each element that still holds its
 * default, null or empty, unless the encoder asks for defaults.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object MonetizationLifecycleSerializer : GeneratedSerializer<MonetizationLifecycle> {
    override val descriptor: SerialDescriptor
    /**
     * Empty because the serialized type is not generic.
     */
    private val typeParametersSerializers: Array<KSerializer<*>> = emptyArray()

    init {
        descriptor = buildClassSerialDescriptor("com.elteto.core.model.MonetizationLifecycle") {
            element("trialReminderDay", Int.serializer().nullable.descriptor, isOptional = true)
            // Index 1 takes its descriptor from the companion's fieldSerializers[1], the same
            // serializer that deserialize casts to a list of Int.
            element("winbackDays", MonetizationLifecycle.fieldSerializers[1].descriptor, isOptional = true)
        }
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val companion = MonetizationLifecycle
        val serializers = companion.fieldSerializers
        return arrayOf(
            Int.serializer().nullable,
            serializers[1]
        )
    }

    override fun deserialize(decoder: Decoder): MonetizationLifecycle {
        val pluginGeneratedSerialDescriptor = descriptor
        val beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor)
        val companion = MonetizationLifecycle
        val serializers = companion.fieldSerializers
        var trialReminderDay: Int? = null
        var decoding = true
        // Bit 1 marks index 0 and bit 2 marks index 1; only bit 2 is read later, to tell an absent
        // list from a decoded one.
        var seen = 0
        var winbackDays: List<Int>? = null
        while (decoding) {
            val decodeElementIndex = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor)
            if (decodeElementIndex == -1) {
                decoding = false
            } else if (decodeElementIndex == 0) {
                trialReminderDay = beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 0, Int.serializer(), trialReminderDay)
                seen = seen or 1
            } else if (decodeElementIndex == 1) {
                // winbackDays is assigned only here, so when bit 2 is set the !! in the return
                // sees a decoded list.
                winbackDays = beginStructure.decodeSerializableElement(pluginGeneratedSerialDescriptor, 1, serializers[1] as KSerializer<List<Int>>, winbackDays)
                seen = seen or 2
            } else {
                // Indices other than 0 and 1 abort decoding.
                throw UnknownFieldException(decodeElementIndex)
            }
        }
        // Example: input holding only trialReminderDay gives seen 1; 1 and 2 is 0, so the
        // constructor receives an empty list and winbackDays!! is never evaluated.
        beginStructure.endStructure(pluginGeneratedSerialDescriptor)
        // winbackDays defaults to an empty list when absent
        return MonetizationLifecycle(trialReminderDay, if ((seen and 2) == 0) emptyList() else winbackDays!!)
    }

    override fun serialize(encoder: Encoder, value: MonetizationLifecycle) {
        val pluginGeneratedSerialDescriptor = descriptor
        val beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor)
        // A null trialReminderDay is left out unless the encoder asks for defaults.
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 0) || value.trialReminderDay != null) {
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 0, Int.serializer(), value.trialReminderDay)
        }
        // The list is compared by value with an empty list. An empty winbackDays is omitted unless
        // defaults are requested, while a list such as [7] is always written.
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 1) || value.winbackDays != emptyList<Int>()) {
            beginStructure.encodeSerializableElement(pluginGeneratedSerialDescriptor, 1, MonetizationLifecycle.fieldSerializers[1] as KSerializer<List<Int>>, value.winbackDays)
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return typeParametersSerializers
    }
}

/*
 * Encodes and decodes PersistedApiBaseUrlCandidate as three indexed elements: baseUrl (0),
 * priority (1) and an optional name (2). Decoding records each index it sees as a bit in a mask
 * and checks the required bits before building the object.
 */
@file:OptIn(InternalSerializationApi::class)

package app.storage

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

internal object PersistedApiBaseUrlCandidateSerializer : GeneratedSerializer<PersistedApiBaseUrlCandidate> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.storage.PersistedApiBaseUrlCandidate") { element<String>("baseUrl"); element<Int>("priority"); element<String?>("name", isOptional = true) }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Int.serializer(), String.serializer().nullable)
    /**
     * baseUrl and priority are always written. name is left out when it is null, unless the format
     * encodes defaults.
     */
    override fun serialize(encoder: Encoder, value: PersistedApiBaseUrlCandidate) { encoder.encodeStructure(descriptor) { encodeStringElement(descriptor, 0, value.baseUrl); encodeIntElement(descriptor, 1, value.priority); if (shouldEncodeElementDefault(descriptor, 2) || value.name != null) encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.name) } }
    /**
     * priority starts at 0 only as a placeholder; the mask check below rejects input that never
     * supplied it.
     */
    override fun deserialize(decoder: Decoder): PersistedApiBaseUrlCandidate = decoder.decodeStructure(descriptor) { var baseUrl: String? = null; var priority = 0; var name: String? = null; var mask = 0
        // Keys arrive as descriptor indexes in input order, and any index above 2 throws.
        while (true) when (val index = decodeElementIndex(descriptor)) { CompositeDecoder.DECODE_DONE -> break; 0 -> { baseUrl = decodeStringElement(descriptor, 0); mask = mask or 0x1 }; 1 -> { priority = decodeIntElement(descriptor, 1); mask = mask or 0x2 }; 2 -> { name = decodeNullableSerializableElement(descriptor, 2, String.serializer(), name); mask = mask or 0x4 }; else -> throw SerializationException("Unknown index $index"); }
        // baseUrl and priority are required
        if ((mask and 0x3) != 0x3) throwMissingFieldException(mask, 0x3, descriptor)
        // Example: {"baseUrl":"u","priority":2} sets mask 0x3 and builds a candidate whose name is
        // null. Leaving out priority gives mask 0x1, which throws before this line.
        PersistedApiBaseUrlCandidate(baseUrl!!, priority, name)
    }
}

/*
 * Writes and reads RecentConnectionDocument as an owner string plus an entries list, and both are
 * required. For the list element, the descriptor, encoding and decoding all use the one serializer
 * in RecentConnectionDocument.CHILD_SERIALIZERS[1], so they always agree.
 */
@file:OptIn(InternalSerializationApi::class)

package app.storage

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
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

internal object RecentConnectionDocumentSerializer : GeneratedSerializer<RecentConnectionDocument> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.storage.RecentConnectionDocument") {
        // The !! fails while this object is being initialised if slot 1 is null.
        element<String>("owner"); element("entries", RecentConnectionDocument.CHILD_SERIALIZERS[1]!!.descriptor)
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), RecentConnectionDocument.CHILD_SERIALIZERS[1]!!)

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: RecentConnectionDocument) {
        // Both elements are always written, even when the entries list is empty.
        encoder.encodeStructure(descriptor) { encodeStringElement(descriptor, 0, value.owner); encodeSerializableElement(descriptor, 1, RecentConnectionDocument.CHILD_SERIALIZERS[1] as KSerializer<List<RecentConnectionEntry>>, value.entries) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): RecentConnectionDocument = decoder.decodeStructure(descriptor) {
        val children = RecentConnectionDocument.CHILD_SERIALIZERS; var owner: String? = null; var entries: List<RecentConnectionEntry>? = null; var mask = 0
        while (true) when (val index = decodeElementIndex(descriptor)) {
            CompositeDecoder.DECODE_DONE -> break
            0 -> { owner = decodeStringElement(descriptor, 0); mask = mask or 0x1 }
            // The list decoded so far, or null, is passed in as the previous value, and bit 0x2
            // marks entries as seen.
            1 -> { entries = decodeSerializableElement(descriptor, 1, children[1] as KSerializer<List<RecentConnectionEntry>>, entries); mask = mask or 0x2 }
            else -> throw SerializationException("Unknown index $index")
        }
        // owner and entries are required
        if ((mask and 0x3) != 0x3) throwMissingFieldException(mask, 0x3, descriptor)
        // Both bits were checked above, as in mask 0x3; input with only owner gives 0x1 and
        // throws. The constructor's blank-owner check can still throw here.
        RecentConnectionDocument(owner!!, entries!!)
    }
}

/*
 * Converts a DirectDownload to and from a five-element structure by hand, with indexes 0 to 4
 * following the descriptor's declaration order. Decoding takes elements in whatever order the
 * decoder reports them, holds them in local nullable variables and builds the object only after
 * the structure ends. Encoding writes the elements in index order and leaves out a null build
 * unless the format asks for defaults. The descriptor, deserialize and serialize must agree on
 * every index, so adding or reordering a field means changing all three together.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Explicit descriptor: `build` is optional and nullable (defaults to null); the other fields are required.
object DirectDownloadSerializer : KSerializer<DirectDownload> {
    /**
     * The element order in this block fixes the indexes 0 to 4 that both deserialize and serialize
     * rely on.
     */
    override val descriptor = buildClassSerialDescriptor("com.elteto.core.model.DirectDownload") {
        element<String>("version")
        element<String?>("build", isOptional = true)
        element<String>("url")
        element<String>("sha256")
        element<Long>("sizeBytes")
    }

    override fun deserialize(decoder: Decoder): DirectDownload {
        val dec = decoder.beginStructure(descriptor)
        var version: String? = null
        var build: String? = null
        var url: String? = null
        var sha256: String? = null
        // sizeBytes starts as null, like the other required fields.
        var sizeBytes: Long? = null
        // Reads until DECODE_DONE, so elements may arrive in any order; a repeated string or long
        // element overwrites the earlier value, and any index other than 0 to 4 throws
        // UnknownFieldException.
        loop@ while (true) {
            when (val index = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> version = dec.decodeStringElement(descriptor, 0)
                // Using the nullable String serializer lets an explicit null for build decode to
                // null instead of failing.
                1 -> build = dec.decodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, build)
                2 -> url = dec.decodeStringElement(descriptor, 2)
                3 -> sha256 = dec.decodeStringElement(descriptor, 3)
                4 -> sizeBytes = dec.decodeLongElement(descriptor, 4)
                else -> throw UnknownFieldException(index)
            }
        }
        // The structure is closed before the required-field checks, so the decoder has consumed
        // the whole object before any of them can throw.
        dec.endStructure(descriptor)
        // A missing version, url, sha256 or sizeBytes fails here with NullPointerException; a missing build
        // stays null.
        return DirectDownload(version!!, build, url!!, sha256!!, sizeBytes!!)
    }

    override fun serialize(encoder: Encoder, value: DirectDownload) {
        encoder.beginStructure(descriptor).apply {
            encodeStringElement(descriptor, 0, value.version)
            // For example, with build = null and defaults not forced, element 1 is skipped
            // entirely, and decoding such output leaves build null again.
            if (shouldEncodeElementDefault(descriptor, 1) || value.build != null) {
                encodeNullableSerializableElement(descriptor, 1, String.serializer().nullable, value.build)
            }
            encodeStringElement(descriptor, 2, value.url)
            encodeStringElement(descriptor, 3, value.sha256)
            encodeLongElement(descriptor, 4, value.sizeBytes)
            endStructure(descriptor)
        }
    }
}

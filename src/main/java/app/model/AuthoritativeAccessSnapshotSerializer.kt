/*
 * Converts an AuthoritativeAccessSnapshot to and from a structure with two optional elements,
 * trafficState and networkAccess. deserialize starts from the defaults null and NetworkAccess()
 * and overwrites whichever elements the input carries. serialize leaves out any element equal to
 * its default unless the encoder asks for defaults. The defaults in both methods must therefore
 * stay identical, or a value that was left out would read back differently.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object AuthoritativeAccessSnapshotSerializer :
    GeneratedSerializer<AuthoritativeAccessSnapshot> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        serialName = "com.elteto.core.model.AuthoritativeAccessSnapshot", generatedSerializer = this, elementsCount = 2
    ).apply {
        // The order of addElement calls fixes indices 0 and 1, which childSerializers, deserialize
        // and serialize all use; a reorder must be made in all four places.
        addElement("trafficState", isOptional = true)
        addElement("networkAccess", isOptional = true)
    }

    /**
     * Only trafficState gets a nullable serializer, so networkAccess has no null form on the wire.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        TrafficStateSnapshotSerializer.nullable, NetworkAccessSerializer
    )

    override fun deserialize(decoder: Decoder): AuthoritativeAccessSnapshot {
        val descriptor: SerialDescriptor = descriptor
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
        var trafficState: TrafficStateSnapshot? = null
        // This is the value when networkAccess is absent from input, and it must equal the
        // NetworkAccess() that serialize compares against.
        var networkAccess: NetworkAccess = NetworkAccess()

        while (true) {
            // Elements arrive in input order, not index order, and absent ones are never visited,
            // so their starting values stand.
            val index: Int = compositeDecoder.decodeElementIndex(descriptor)
            if (index == CompositeDecoder.DECODE_DONE) break
            when (index) {
                0 -> trafficState =
                    compositeDecoder.decodeNullableSerializableElement(descriptor, 0, TrafficStateSnapshotSerializer, trafficState)
                1 -> networkAccess =
                    compositeDecoder.decodeSerializableElement(descriptor, 1, NetworkAccessSerializer, networkAccess)
                else -> throw UnknownFieldException(index)
            }
        }

        compositeDecoder.endStructure(descriptor)
        return AuthoritativeAccessSnapshot(trafficState = trafficState, networkAccess = networkAccess)
    }

    override fun serialize(
        encoder: Encoder,
        value: AuthoritativeAccessSnapshot
    ) {
        val descriptor: SerialDescriptor = descriptor
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.trafficState != null) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 0, TrafficStateSnapshotSerializer, value.trafficState)
        }
        // A value equal to a fresh NetworkAccess() is skipped. For example, a snapshot with
        // trafficState null and default networkAccess is written as an empty structure and reads
        // back the same.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.networkAccess != NetworkAccess()) {
            compositeEncoder.encodeSerializableElement(descriptor, 1, NetworkAccessSerializer, value.networkAccess)
        }
        compositeEncoder.endStructure(descriptor)
    }
}

/*
 * Encodes and decodes GrowthMutationResult as a four-element structure in which every element is
 * optional. The descriptor fixes element names and indices 0 to 3, childSerializers lists the
 * matching serializers in that order, and serialize and deserialize walk the same indices. Null
 * elements, and a networkAccess equal to NetworkAccess(), are left out unless the encoder asks for
 * defaults. Decoding rebuilds missing elements as null or as NetworkAccess().
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object GrowthMutationResultSerializer : GeneratedSerializer<GrowthMutationResult> {
    /**
     * Element order here sets the indices used by every encode and decode call below, so inserting
     * or reordering an element must be mirrored in childSerializers, serialize and deserialize.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.model.GrowthMutationResult", this, 4).apply {
        addElement("status", isOptional = true)
        addElement("grant", isOptional = true)
        addElement("trafficState", isOptional = true)
        addElement("networkAccess", isOptional = true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * Same order as the descriptor; networkAccess is the only element without a nullable wrapper,
     * because its property is non-null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        GrowthStatusSerializer.nullable,
        GrowthGrantSerializer.nullable,
        TrafficStateSnapshotSerializer.nullable,
        NetworkAccessSerializer
    )

    override fun serialize(encoder: Encoder, value: GrowthMutationResult) {
        val output = encoder.beginStructure(descriptor)
        // shouldEncodeElementDefault lets the format ask for default values too; otherwise a null
        // status is left out of the output.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.status != null) {
            output.encodeNullableSerializableElement(descriptor, 0, GrowthStatusSerializer, value.status)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.grant != null) {
            output.encodeNullableSerializableElement(descriptor, 1, GrowthGrantSerializer, value.grant)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.trafficState != null) {
            output.encodeNullableSerializableElement(descriptor, 2, TrafficStateSnapshotSerializer, value.trafficState)
        }
        // The default test is equality with a new NetworkAccess(), so a value equal to it is
        // skipped just as a null would be.
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.networkAccess != NetworkAccess()) {
            output.encodeSerializableElement(descriptor, 3, NetworkAccessSerializer, value.networkAccess)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): GrowthMutationResult {
        val input = decoder.beginStructure(descriptor)
        var status: GrowthStatus? = null
        var grant: GrowthGrant? = null
        var trafficState: TrafficStateSnapshot? = null
        // Kept nullable so an absent key can be recognised and replaced with the default after the
        // loop.
        var networkAccess: NetworkAccess? = null
        while (true) {
            // decodeElementIndex yields each present element's index until DECODE_DONE; an index
            // outside 0 to 3 throws UnknownFieldException.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> status = input.decodeNullableSerializableElement(descriptor, 0, GrowthStatusSerializer, status)
                1 -> grant = input.decodeNullableSerializableElement(descriptor, 1, GrowthGrantSerializer, grant)
                2 -> trafficState = input.decodeNullableSerializableElement(descriptor, 2, TrafficStateSnapshotSerializer, trafficState)
                3 -> networkAccess = input.decodeSerializableElement(descriptor, 3, NetworkAccessSerializer, networkAccess)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // An absent networkAccess field falls back to the default value
        return GrowthMutationResult(status, grant, trafficState, networkAccess ?: NetworkAccess())
    }
}

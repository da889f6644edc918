/*
 * Converts BoostClaimResponseDto to and from a structured format such as JSON, using two optional,
 * nullable elements, "grant" and "boost". The descriptor fixes each element's name and index.
 * childSerializers supplies their serializers in the same index order, and deserialize and
 * serialize both address elements by those indexes. Decoding collects the values plus a presence
 * mask and passes both to the DTO constructor. Encoding writes an element only when it is non-null
 * or the format asks for defaults.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object BoostClaimResponseDtoSerializer : GeneratedSerializer<BoostClaimResponseDto> {
    /**
     * Passing true to addElement marks each element optional, so input that lacks either key still
     * decodes.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostClaimResponseDto", BoostClaimResponseDtoSerializer, 2).also { pluginClassDesc ->
        pluginClassDesc.addElement("grant", true)
        pluginClassDesc.addElement("boost", true)
    }
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            BoostGrantDto.Companion.serializer().nullable,
            BoostSnapshotDto.Companion.serializer().nullable
        )
    }
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
    /**
     * Reads keys in whatever order the decoder reports them until it returns -1, the end marker.
     * Each element read sets bit (1 shl index) in mask, so input carrying only "boost" yields mask
     * 2 and a null grant. An index above 1 throws UnknownFieldException. A repeated key replaces
     * the earlier value, which is passed in as the old value.
     */
    override fun deserialize(decoder: Decoder): BoostClaimResponseDto {
        val self = this
        val input = decoder.beginStructure(self.descriptor)
        var grant: Any? = null
        var boost: Any? = null
        var mask = 0
        var decoding: Boolean = true
        while (decoding) {
            val index = input.decodeElementIndex(self.descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    grant = input.decodeNullableSerializableElement(self.descriptor, 0, BoostGrantDto.Companion.serializer(), grant)
                    mask = mask or 1
                }
                1 -> {
                    boost = input.decodeNullableSerializableElement(self.descriptor, 1, BoostSnapshotDto.Companion.serializer(), boost)
                    mask = mask or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure runs after the loop so the decoder can close the object before the DTO is
        // built.
        input.endStructure(self.descriptor)
        return BoostClaimResponseDto(mask, grant as BoostGrantDto?, boost as BoostSnapshotDto?)
    }
    override fun serialize(encoder: Encoder, value: BoostClaimResponseDto) {
        val self = this
        val output = encoder.beginStructure(self.descriptor)
        // When the format does not encode defaults, a null grant is left out entirely rather than
        // written as null.
        if (output.shouldEncodeElementDefault(self.descriptor, 0) || value.grant != null) {
            output.encodeNullableSerializableElement(self.descriptor, 0, BoostGrantDto.Companion.serializer(), value.grant)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 1) || value.boost != null) {
            output.encodeNullableSerializableElement(self.descriptor, 1, BoostSnapshotDto.Companion.serializer(), value.boost)
        }
        output.endStructure(self.descriptor)
    }
}

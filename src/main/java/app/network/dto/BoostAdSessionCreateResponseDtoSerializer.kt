/*
 * Converts a two-element structure with the optional keys ad_session and boost to and from the
 * value type, handing each element to its own nested serializer. Both serialize and deserialize
 * work against the descriptor built in SerializerKey, so index 0 must mean ad_session and index 1
 * must mean boost in the descriptor, in childSerializers and in both methods. A key that is absent
 * from the input leaves its property null.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object BoostAdSessionCreateResponseDtoSerializer : GeneratedSerializer<BoostAdSessionCreateResponseDto> {
    /**
     * This is a getter, so every read returns SerializerKey, which is built once when the object
     * initializes further down.
     */
    override val descriptor: SerialDescriptor
        get() = SerializerKey

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: BoostAdSessionCreateResponseDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // A non-null adSession is always written. A null one is written only when the encoder asks
        // for defaults to be encoded.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.adSession != null) {
            output.encodeNullableSerializableElement(descriptor, 0, BoostAdSessionEnvelopeSerializer, value.adSession)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.boost != null) {
            output.encodeNullableSerializableElement(descriptor, 1, BoostSnapshotDtoSerializer, value.boost)
        }
        output.endStructure(descriptor)
    }

    /**
     * These are the nullable wrappers in index order. The descriptor takes its element descriptors
     * from this array, so the order must match the addElement calls below.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        BoostAdSessionEnvelopeSerializer.nullable,
        BoostSnapshotDtoSerializer.nullable,
    )

    override fun deserialize(decoder: Decoder): BoostAdSessionCreateResponseDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var adSession: BoostAdSessionEnvelopeDto? = null
        var boost: BoostSnapshotDto? = null
        var mask = 0
        var index = 1
        // Element indices are read until the decoder returns -1, which means the structure is
        // exhausted. Any index other than 0 or 1 throws UnknownFieldException.
        while (index != 0) {
            when (val item = input.decodeElementIndex(descriptor)) {
                -1 -> index = 0
                0 -> {
                    adSession = input.decodeNullableSerializableElement(descriptor, 0, BoostAdSessionEnvelopeSerializer, adSession)
                    mask = mask or 0x1
                }
                1 -> {
                    boost = input.decodeNullableSerializableElement(descriptor, 1, BoostSnapshotDtoSerializer, boost)
                    mask = mask or 0x2
                }
                else -> throw UnknownFieldException(item)
            }
        }
        input.endStructure(descriptor)
        // Positional: ad_session, then boost.
        return BoostAdSessionCreateResponseDto(adSession, boost)
    }

    /**
     * The count 2 must equal the number of addElement calls. The flag true marks each key
     * optional, so input without it still decodes.
     */
    private val SerializerKey = PluginGeneratedSerialDescriptor(
        "com.elteto.core.network.BoostAdSessionCreateResponseDto",
        this,
        2,
    ).apply {
        addElement("ad_session", true)
        addElement("boost", true)
    }
}

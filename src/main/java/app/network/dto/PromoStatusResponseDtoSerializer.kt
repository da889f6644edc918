/*
 * Hand-written kotlinx.serialization serializer for PromoStatusResponseDto, which has two nullable
 * elements: active_promo and pending_summary. The descriptor fixes element indices 0 and 1, and
 * both deserialize and serialize switch on those indices. Decoding accepts elements in whatever
 * order the decoder reports them until DECODE_DONE, and an absent element stays null. Encoding
 * writes an element only when it is non-null or the format asks for defaults.
 */
package app.network.dto

import app.main.SerializerSupport
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

internal object PromoStatusResponseDtoSerializer : GeneratedSerializer<PromoStatusResponseDto> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.PromoStatusResponseDto", this, 2).apply {
            // The true flag marks the element optional, so an object without this key decodes
            // rather than failing as missing.
            addElement("active_promo", true)
            addElement("pending_summary", true)
        }

    /**
     * Entries must follow the descriptor's index order, and the nullable wrappers let an explicit
     * JSON null through.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        SerializerSupport.nullable(PromoActiveStateDtoSerializer),
        SerializerSupport.nullable(PromoPendingSummaryDtoSerializer),
    )

    override fun deserialize(decoder: Decoder): PromoStatusResponseDto =
        decoder.beginStructure(descriptor).run {
            var activePromo: PromoActiveStateDto? = null
            var pendingSummary: PromoPendingSummaryDto? = null

            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> activePromo = decodeNullableSerializableElement(
                        descriptor,
                        0,
                        PromoActiveStateDtoSerializer,
                        activePromo,
                    )
                    1 -> pendingSummary = decodeNullableSerializableElement(
                        descriptor,
                        1,
                        PromoPendingSummaryDtoSerializer,
                        pendingSummary,
                    )
                    else -> throw UnknownFieldException(index)
                }
            }

            // Closes the object before the result is built, so the decoder finishes reading the
            // structure first.
            endStructure(descriptor)
            PromoStatusResponseDto(activePromo = activePromo, pendingSummary = pendingSummary)
        }

    override fun serialize(encoder: Encoder, value: PromoStatusResponseDto) =
        encoder.beginStructure(descriptor).run {
            // With Json's default encodeDefaults off, this check is false, so a null field is left
            // out instead of written as null.
            if (shouldEncodeElementDefault(descriptor, 0) || value.activePromo != null) {
                encodeNullableSerializableElement(descriptor, 0, PromoActiveStateDtoSerializer, value.activePromo)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.pendingSummary != null) {
                encodeNullableSerializableElement(descriptor, 1, PromoPendingSummaryDtoSerializer, value.pendingSummary)
            }
            endStructure(descriptor)
        }
}

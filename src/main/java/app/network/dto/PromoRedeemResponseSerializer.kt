/*
 * Serializes a redeem response with one required message and three nullable parts: promo, grant
 * and entitlement. promo and grant share PromoGrantDtoSerializer, and entitlement uses
 * EntitlementSnapshotDtoSerializer. serialize always writes message, and writes a part only when
 * it is non-null or the encoder wants defaults. deserialize requires message and leaves any absent
 * part null.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object PromoRedeemResponseSerializer : KSerializer<PromoRedeemResponseDto> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.network.PromoRedeemResponseDto") {
        element("message", String.serializer().descriptor, isOptional = false)
        // promo and grant have the same type but separate indices 1 and 2, so they use different
        // mask bits and never overwrite each other.
        element("promo", app.network.dto.PromoGrantDtoSerializer.nullable.descriptor, isOptional = true)
        element("grant", app.network.dto.PromoGrantDtoSerializer.nullable.descriptor, isOptional = true)
        element("entitlement", app.network.dto.EntitlementSnapshotDtoSerializer.nullable.descriptor, isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: PromoRedeemResponseDto) {
        val composite = encoder.beginStructure(descriptor)
        // message needs no default check because it is required and non-nullable, so it appears in
        // every encoded object.
        composite.encodeStringElement(descriptor, 0, value.message)
        // A null part is omitted rather than written as null, unless the encoder requests
        // defaults. Example: promo null and grant set yields only message and grant.
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.promo != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, app.network.dto.PromoGrantDtoSerializer, value.promo)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.grant != null) {
            composite.encodeNullableSerializableElement(descriptor, 2, app.network.dto.PromoGrantDtoSerializer, value.grant)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.entitlement != null) {
            composite.encodeNullableSerializableElement(descriptor, 3, app.network.dto.EntitlementSnapshotDtoSerializer, value.entitlement)
        }
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): PromoRedeemResponseDto {
        val composite = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read.
        var bitMask0 = 0
        // field0 is nullable only as a holding slot until the loop ends; the mask decides whether
        // message arrived.
        var field0: kotlin.String? = null
        var field1: app.network.dto.PromoGrantDto? = null
        var field2: app.network.dto.PromoGrantDto? = null
        var field3: app.network.dto.EntitlementSnapshotDto? = null
        while (true) {
            when (val i = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    field0 = composite.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or (1 shl 0)
                }
                1 -> {
                    field1 = composite.decodeNullableSerializableElement(descriptor, 1, app.network.dto.PromoGrantDtoSerializer, field1)
                    bitMask0 = bitMask0 or (1 shl 1)
                }
                2 -> {
                    field2 = composite.decodeNullableSerializableElement(descriptor, 2, app.network.dto.PromoGrantDtoSerializer, field2)
                    bitMask0 = bitMask0 or (1 shl 2)
                }
                3 -> {
                    field3 = composite.decodeNullableSerializableElement(descriptor, 3, app.network.dto.EntitlementSnapshotDtoSerializer, field3)
                    bitMask0 = bitMask0 or (1 shl 3)
                }
                else -> throw UnknownFieldException(i)
            }
        }
        composite.endStructure(descriptor)
        // Only message throws when absent. A part whose bit is clear becomes null, and a part sent
        // as an explicit null also ends as null, so callers cannot tell the two cases apart.
        return PromoRedeemResponseDto(
            message = (if (bitMask0 and (1 shl 0) != 0) field0 else throw MissingFieldException("message", descriptor.serialName)) as kotlin.String,
            promo = (if (bitMask0 and (1 shl 1) != 0) field1 else null),
            grant = (if (bitMask0 and (1 shl 2) != 0) field2 else null),
            entitlement = (if (bitMask0 and (1 shl 3) != 0) field3 else null),
        )
    }
}

/*
 * Reads and writes DirectPlanDto as an 11-field structure keyed by snake_case names, where every
 * element is optional. Decoding walks the indices the decoder reports and keeps the last value
 * seen for each. It then fills gaps with defaults: name becomes "Free" and the three lists become
 * empty. Encoding mirrors those defaults by leaving out an element whose value equals its default,
 * unless the encoder asks for defaults. The element order in the descriptor, childSerializers,
 * deserialize and serialize must stay identical, because indices 0–10 tie them together and the
 * list and map elements borrow DirectPlanDto.serializers by the same index.
 */
package app.network.dto

import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.KSerializer

internal object DirectPlanDtoSerializer : GeneratedSerializer<app.network.dto.DirectPlanDto> {
    /**
     * Element positions here define the indices used by every method below; inserting or
     * reordering one shifts every later index, so each place must change together.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.DirectPlanDto", this, 11).apply {
        addElement("id", isOptional = true)
        addElement("name", isOptional = true)
        addElement("duration", isOptional = true)
        addElement("duration_days", isOptional = true)
        addElement("stripe_checkout_variants", isOptional = true)
        addElement("stripe_checkout_options", isOptional = true)
        addElement("name_i18n", isOptional = true)
        addElement("description_i18n", isOptional = true)
        addElement("description", isOptional = true)
        addElement("features", isOptional = true)
        addElement("preselected", isOptional = true)
    }

    /**
     * Serializers are listed in element order; name (1) and the lists (4, 5, 9) are non-nullable,
     * while the other elements accept null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer(),
        Int.serializer().nullable,
        Int.serializer().nullable,
        app.network.dto.DirectPlanDto.serializers[4],
        app.network.dto.DirectPlanDto.serializers[5],
        app.network.dto.DirectPlanDto.serializers[6].nullable,
        app.network.dto.DirectPlanDto.serializers[7].nullable,
        String.serializer().nullable,
        app.network.dto.DirectPlanDto.serializers[9],
        Boolean.serializer().nullable,
    )

    override fun deserialize(decoder: Decoder): app.network.dto.DirectPlanDto {
        val input = decoder.beginStructure(descriptor)
        val serializers = app.network.dto.DirectPlanDto.serializers
        // Each local starts as null so that a missing key can be told apart from a present one and
        // replaced by its default after the loop.
        var id: String? = null
        var name: String? = null
        var duration: Int? = null
        var durationDays: Int? = null
        var stripeCheckoutVariants: List<String>? = null
        var stripeCheckoutOptions: List<StripeCheckoutOptionDto>? = null
        var nameI18n: Map<String, String>? = null
        var descriptionI18n: Map<String, String>? = null
        var description: String? = null
        var features: List<String>? = null
        var preselected: Boolean? = null
        var done = false
        while(!done) {
            // Keys may arrive in any order. Passing the current value as the previous one lets a
            // repeated key overwrite the earlier value. Any index outside 0–10 raises
            // UnknownFieldException.
            when(val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> done = true
                0 -> id = input.decodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, id)
                1 -> name = input.decodeStringElement(descriptor, 1)
                2 -> duration = input.decodeNullableSerializableElement(descriptor, 2, Int.serializer().nullable, duration)
                3 -> durationDays = input.decodeNullableSerializableElement(descriptor, 3, Int.serializer().nullable, durationDays)
                4 -> stripeCheckoutVariants = input.decodeSerializableElement(descriptor, 4, serializers[4], stripeCheckoutVariants)
                5 -> stripeCheckoutOptions = input.decodeSerializableElement(descriptor, 5, serializers[5], stripeCheckoutOptions)
                6 -> nameI18n = input.decodeNullableSerializableElement(descriptor, 6, serializers[6], nameI18n)
                7 -> descriptionI18n = input.decodeNullableSerializableElement(descriptor, 7, serializers[7], descriptionI18n)
                8 -> description = input.decodeNullableSerializableElement(descriptor, 8, String.serializer().nullable, description)
                9 -> features = input.decodeSerializableElement(descriptor, 9, serializers[9], features)
                10 -> preselected = input.decodeNullableSerializableElement(descriptor, 10, Boolean.serializer().nullable, preselected)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // Example: {"name":"Pro","features":["a"]} yields id null, name "Pro", both checkout lists
        // empty and features ["a"]. An empty object {} yields name "Free" and three empty lists.
        return app.network.dto.DirectPlanDto(id, name ?: "Free", duration, durationDays, stripeCheckoutVariants ?: emptyList(), stripeCheckoutOptions ?: emptyList(), nameI18n, descriptionI18n, description, features ?: emptyList(), preselected)
    }

    override fun serialize(encoder: Encoder, value: app.network.dto.DirectPlanDto) {
        val output = encoder.beginStructure(descriptor)
        val serializers = app.network.dto.DirectPlanDto.serializers
        val tmp3 = value.id
        // Each element below is written only when it differs from its default (null, "Free" or an
        // empty list) or when shouldEncodeElementDefault returns true. So, when defaults are not
        // requested, a plan named "Free" with null scalars and empty lists encodes as {}.
        if(output.shouldEncodeElementDefault(descriptor, 0) || tmp3 != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer().nullable, tmp3)
        }
        if(output.shouldEncodeElementDefault(descriptor, 1) || value.name != "Free") {
            output.encodeStringElement(descriptor, 1, value.name)
        }
        val tmp4 = value.duration
        if(output.shouldEncodeElementDefault(descriptor, 2) || tmp4 != null) {
            output.encodeNullableSerializableElement(descriptor, 2, Int.serializer().nullable, tmp4)
        }
        val tmp5 = value.durationDays
        if(output.shouldEncodeElementDefault(descriptor, 3) || tmp5 != null) {
            output.encodeNullableSerializableElement(descriptor, 3, Int.serializer().nullable, tmp5)
        }
        val tmp6 = value.stripeCheckoutVariants
        // The check compares by equality with an empty list, so any non-empty list is written
        // whatever its element type.
        if(output.shouldEncodeElementDefault(descriptor, 4) || tmp6 != emptyList<Any?>()) {
            output.encodeSerializableElement(descriptor, 4, serializers[4], tmp6)
        }
        val tmp7 = value.stripeCheckoutOptions
        if(output.shouldEncodeElementDefault(descriptor, 5) || tmp7 != emptyList<Any?>()) {
            output.encodeSerializableElement(descriptor, 5, serializers[5], tmp7)
        }
        val tmp8 = value.nameI18n
        if(output.shouldEncodeElementDefault(descriptor, 6) || tmp8 != null) {
            output.encodeNullableSerializableElement(descriptor, 6, serializers[6], tmp8)
        }
        val tmp9 = value.descriptionI18n
        if(output.shouldEncodeElementDefault(descriptor, 7) || tmp9 != null) {
            output.encodeNullableSerializableElement(descriptor, 7, serializers[7], tmp9)
        }
        val tmp10 = value.description
        if(output.shouldEncodeElementDefault(descriptor, 8) || tmp10 != null) {
            output.encodeNullableSerializableElement(descriptor, 8, String.serializer().nullable, tmp10)
        }
        val tmp11 = value.features
        if(output.shouldEncodeElementDefault(descriptor, 9) || tmp11 != emptyList<Any?>()) {
            output.encodeSerializableElement(descriptor, 9, serializers[9], tmp11)
        }
        val tmp12 = value.preselected
        if(output.shouldEncodeElementDefault(descriptor, 10) || tmp12 != null) {
            output.encodeNullableSerializableElement(descriptor, 10, Boolean.serializer().nullable, tmp12)
        }
        output.endStructure(descriptor)
    }

    /**
     * DirectPlanDto takes no type parameters, so this returns an empty array.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

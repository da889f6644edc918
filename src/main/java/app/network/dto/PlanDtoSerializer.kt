/*
 * Converts PlanDto to and from a structured format such as JSON by hand, in the shape the
 * serialization plugin generates. The descriptor fixes 13 snake_case element names and their
 * indices. childSerializers, deserialize and serialize all use those same indices, and take the
 * map and list serializers for indices 9, 10 and 12 from PlanDto.fieldSerializers. Decoding
 * collects each element into a local and then builds PlanDto with defaults for whatever was
 * absent. Encoding skips elements equal to those defaults unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object PlanDtoSerializer : GeneratedSerializer<PlanDto> {
    /**
     * Element order defines the indices, from id at 0 to features at 12, so inserting or
     * reordering an element must be matched in childSerializers, deserialize and serialize. The
     * true flag marks every element optional, so an absent key is not an error.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.PlanDto", this, 13).apply {
        addElement("id", true)
        addElement("name", true)
        addElement("duration", true)
        addElement("duration_days", true)
        addElement("product", true)
        addElement("apple_product_id", true)
        addElement("google_product_id", true)
        addElement("billing_period", true)
        addElement("preselected", true)
        addElement("name_i18n", true)
        addElement("description_i18n", true)
        addElement("description", true)
        addElement("features", true)
    }

    /**
     * Entries line up with the descriptor indices. name and features are the only non-nullable
     * entries, matching how deserialize reads them with decodeStringElement and
     * decodeSerializableElement.
     */
    override fun childSerializers(): Array<KSerializer<*>> = PlanDto.fieldSerializers.let { serializers ->
        val string = String.serializer()
        val int = Int.serializer()
        arrayOf(
            string.nullable,
            string,
            int.nullable,
            int.nullable,
            string.nullable,
            string.nullable,
            string.nullable,
            string.nullable,
            Boolean.serializer().nullable,
            (serializers[9] as KSerializer<Map<String, String>>).nullable,
            (serializers[10] as KSerializer<Map<String, String>>).nullable,
            string.nullable,
            serializers[12] as KSerializer<List<String>>,
        )
    }

    /**
     * Opens the structure, loops until the end marker, then builds PlanDto; an index outside 0 to
     * 12 throws UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): PlanDto {
        val composite = decoder.beginStructure(descriptor)
        // Only slots 9, 10 and 12 of this array are read; the other indices use built-in String,
        // Int and Boolean serializers.
        val serializers = PlanDto.fieldSerializers

        // Stays true until the decoder reports the end of the structure.
        var continueParsing = true

        var id: String? = null
        var name: String? = null
        var duration: Int? = null
        var durationDays: Int? = null
        var product: String? = null
        var appleProductId: String? = null
        var googleProductId: String? = null
        var billingPeriod: String? = null
        var preselected: Boolean? = null
        var nameI18n: Map<String, String>? = null
        var descriptionI18n: Map<String, String>? = null
        var description: String? = null
        var features: List<String>? = null

        while (continueParsing) {
            // Elements arrive in input order, not index order, and -1 is the end marker. For input
            // {"name":"Pro","duration_days":30} the loop sees 1, then 3, then -1, leaving every
            // other local null.
            when (val index = composite.decodeElementIndex(descriptor)) {
                -1 -> continueParsing = false
                0 -> id = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), id)
                // Read with decodeStringElement, so the input must hold a string here; unlike the
                // nullable elements, name has no null path.
                1 -> name = composite.decodeStringElement(descriptor, 1)
                2 -> duration = composite.decodeNullableSerializableElement(descriptor, 2, Int.serializer(), duration)
                3 -> durationDays = composite.decodeNullableSerializableElement(descriptor, 3, Int.serializer(), durationDays)
                4 -> product = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), product)
                5 -> appleProductId = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), appleProductId)
                6 -> googleProductId = composite.decodeNullableSerializableElement(descriptor, 6, String.serializer(), googleProductId)
                7 -> billingPeriod = composite.decodeNullableSerializableElement(descriptor, 7, String.serializer(), billingPeriod)
                8 -> preselected = composite.decodeNullableSerializableElement(descriptor, 8, Boolean.serializer(), preselected)
                9 -> nameI18n = composite.decodeNullableSerializableElement(descriptor, 9, serializers[9] as KSerializer<Map<String, String>>, nameI18n)
                10 -> descriptionI18n = composite.decodeNullableSerializableElement(descriptor, 10, serializers[10] as KSerializer<Map<String, String>>, descriptionI18n)
                11 -> description = composite.decodeNullableSerializableElement(descriptor, 11, String.serializer(), description)
                // features has a non-nullable serializer, so it is either decoded as a list or
                // left null and replaced by an empty list below.
                12 -> features = composite.decodeSerializableElement(descriptor, 12, serializers[12] as KSerializer<List<String>>, features)
                else -> throw UnknownFieldException(index)
            }
        }

        // Pairs with beginStructure and must come after the last element is read.
        composite.endStructure(descriptor)

        // Fields missing from the input fall back to the plan's defaults
        return PlanDto(
            id = id,
            name = name ?: "Free",
            duration = duration,
            durationDays = durationDays,
            product = product,
            appleProductId = appleProductId,
            googleProductId = googleProductId,
            billingPeriod = billingPeriod,
            preselected = preselected,
            nameI18n = nameI18n,
            descriptionI18n = descriptionI18n,
            description = description,
            features = features ?: emptyList(),
        )
    }

    /**
     * Writes elements in index order with the same serializers as decoding. With the format's
     * defaults left off, PlanDto(name = "Pro") produces only name, since every other field equals
     * its default.
     */
    override fun serialize(encoder: Encoder, value: PlanDto) {
        val composite = encoder.beginStructure(descriptor)
        val serializers = PlanDto.fieldSerializers

        // Default values are only written when the format asks for them
        composite.let { out ->
            if (out.shouldEncodeElementDefault(descriptor, 0) || value.id != null) {
                out.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.id)
            }
            // These tests compare against the same defaults deserialize supplies, "Free" for name
            // and null or empty elsewhere, so changing a default means changing both places.
            if (out.shouldEncodeElementDefault(descriptor, 1) || value.name != "Free") {
                out.encodeStringElement(descriptor, 1, value.name)
            }
            if (out.shouldEncodeElementDefault(descriptor, 2) || value.duration != null) {
                out.encodeNullableSerializableElement(descriptor, 2, Int.serializer(), value.duration)
            }
            if (out.shouldEncodeElementDefault(descriptor, 3) || value.durationDays != null) {
                out.encodeNullableSerializableElement(descriptor, 3, Int.serializer(), value.durationDays)
            }
            if (out.shouldEncodeElementDefault(descriptor, 4) || value.product != null) {
                out.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.product)
            }
            if (out.shouldEncodeElementDefault(descriptor, 5) || value.appleProductId != null) {
                out.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.appleProductId)
            }
            if (out.shouldEncodeElementDefault(descriptor, 6) || value.googleProductId != null) {
                out.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.googleProductId)
            }
            if (out.shouldEncodeElementDefault(descriptor, 7) || value.billingPeriod != null) {
                out.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.billingPeriod)
            }
            if (out.shouldEncodeElementDefault(descriptor, 8) || value.preselected != null) {
                out.encodeNullableSerializableElement(descriptor, 8, Boolean.serializer(), value.preselected)
            }
            if (out.shouldEncodeElementDefault(descriptor, 9) || value.nameI18n != null) {
                out.encodeNullableSerializableElement(descriptor, 9, serializers[9] as KSerializer<Map<String, String>>, value.nameI18n)
            }
            if (out.shouldEncodeElementDefault(descriptor, 10) || value.descriptionI18n != null) {
                out.encodeNullableSerializableElement(descriptor, 10, serializers[10] as KSerializer<Map<String, String>>, value.descriptionI18n)
            }
            if (out.shouldEncodeElementDefault(descriptor, 11) || value.description != null) {
                out.encodeNullableSerializableElement(descriptor, 11, String.serializer(), value.description)
            }
            // Compared by list equality, so any empty features list counts as the default and is
            // left out.
            if (out.shouldEncodeElementDefault(descriptor, 12) || value.features != emptyList<String>()) {
                out.encodeSerializableElement(descriptor, 12, serializers[12] as KSerializer<List<String>>, value.features)
            }
        }

        composite.endStructure(descriptor)
    }

    /**
     * PlanDto has no type parameters, so there are none to report.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = EMPTY_SERIALIZER_ARRAY
}

/*
 * Maps RoutingTemplateDto to and from a structured format through 13 indexed elements. id and name
 * are required strings; they are always written and are unwrapped with !! after decoding. rules is
 * a non-null list whose serializer is taken from RoutingTemplateDto.childSerializers at index 4.
 * The other ten elements are nullable strings or Booleans that stay null when absent. The
 * descriptor, childSerializers, deserialize and serialize share the indices 0 to 12, so they must
 * change together.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

public object RoutingTemplateDtoSerializer : GeneratedSerializer<RoutingTemplateDto> {
    /**
     * The count 13 must equal the number of addElement calls, and each call's position becomes
     * that key's index.
     */
    override val descriptor: SerialDescriptor = run {
        val pluginDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.RoutingTemplateDto", this, 13)
        // false marks id and name as required; the remaining eleven keys are optional.
        pluginDescriptor.addElement("id", false)
        pluginDescriptor.addElement("name", false)
        pluginDescriptor.addElement("description", true)
        pluginDescriptor.addElement("icon", true)
        pluginDescriptor.addElement("rules", true)
        pluginDescriptor.addElement("default_outbound", true)
        pluginDescriptor.addElement("display_name", true)
        pluginDescriptor.addElement("display_description", true)
        pluginDescriptor.addElement("effect_summary", true)
        pluginDescriptor.addElement("icon_emoji", true)
        pluginDescriptor.addElement("recommended", true)
        pluginDescriptor.addElement("display_hidden", true)
        pluginDescriptor.addElement("display_locale", true)
        pluginDescriptor
    }

    /**
     * Index 4 reuses the DTO's own serializer entry for rules instead of building one here, so
     * that entry must stay at position 4. id and name are the only entries not wrapped with
     * nullable.
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        val children = RoutingTemplateDto.childSerializers
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer,
            stringSerializer,
            stringSerializer.nullable,
            stringSerializer.nullable,
            children[4],
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            Boolean.serializer().nullable,
            Boolean.serializer().nullable,
            stringSerializer.nullable,
        )
    }

    /**
     * Decodes keys in any order into locals, then builds the DTO. If id or name never appears, its
     * local stays null and the !! below throws NullPointerException, so such input fails instead
     * of producing a partial template.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun deserialize(decoder: Decoder): RoutingTemplateDto {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        val children = RoutingTemplateDto.childSerializers
        var id: String? = null
        var name: String? = null
        var description: String? = null
        var icon: String? = null
        var rules: List<Any?>? = null
        var defaultOutbound: String? = null
        var displayName: String? = null
        var displayDescription: String? = null
        var effectSummary: String? = null
        var iconEmoji: String? = null
        var recommended: Boolean? = null
        var displayHidden: Boolean? = null
        var displayLocale: String? = null

        // -1 ends the loop; any index outside 0 to 12 throws UnknownFieldException.
        loop@ while (true) {
            when (val i = composite.decodeElementIndex(desc)) {
                -1 -> break@loop
                // decodeStringElement reads a non-nullable string, matching the required id and
                // name.
                0 -> id = composite.decodeStringElement(desc, 0)
                1 -> name = composite.decodeStringElement(desc, 1)
                2 -> description = composite.decodeNullableSerializableElement(desc, 2, String.serializer(), description)
                3 -> icon = composite.decodeNullableSerializableElement(desc, 3, String.serializer(), icon)
                // The cast to KSerializer<List<Any?>> is not checked at runtime, so the entry at
                // index 4 must actually handle the list type of rules.
                4 -> rules = composite.decodeSerializableElement(desc, 4, children[4] as KSerializer<List<Any?>>, rules)
                5 -> defaultOutbound = composite.decodeNullableSerializableElement(desc, 5, String.serializer(), defaultOutbound)
                6 -> displayName = composite.decodeNullableSerializableElement(desc, 6, String.serializer(), displayName)
                7 -> displayDescription = composite.decodeNullableSerializableElement(desc, 7, String.serializer(), displayDescription)
                8 -> effectSummary = composite.decodeNullableSerializableElement(desc, 8, String.serializer(), effectSummary)
                9 -> iconEmoji = composite.decodeNullableSerializableElement(desc, 9, String.serializer(), iconEmoji)
                10 -> recommended = composite.decodeNullableSerializableElement(desc, 10, Boolean.serializer(), recommended)
                11 -> displayHidden = composite.decodeNullableSerializableElement(desc, 11, Boolean.serializer(), displayHidden)
                12 -> displayLocale = composite.decodeNullableSerializableElement(desc, 12, String.serializer(), displayLocale)
                else -> throw UnknownFieldException(i)
            }
        }
        // The structure is finished before the required fields are unwrapped, so the input object
        // is fully consumed before any NullPointerException can occur.
        composite.endStructure(desc)
        // An absent rules key becomes an empty list. serialize leaves that same value out unless
        // defaults are encoded, so an empty list round-trips unchanged. Example: an object with
        // only id "a" and name "b" produces a template with empty rules and every optional field
        // null.
        return RoutingTemplateDto(
            id = id!!,
            name = name!!,
            description = description,
            icon = icon,
            rules = (rules ?: emptyList()) as List<Nothing>,
            defaultOutbound = defaultOutbound,
            displayName = displayName,
            displayDescription = displayDescription,
            effectSummary = effectSummary,
            iconEmoji = iconEmoji,
            recommended = recommended,
            displayHidden = displayHidden,
            displayLocale = displayLocale,
        )
    }

    /**
     * id and name are written first and always. Every later element is written only when it holds
     * something other than null or an empty list, or when the format asks for defaults.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun serialize(encoder: Encoder, value: RoutingTemplateDto) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        composite.encodeStringElement(desc, 0, value.id)
        composite.encodeStringElement(desc, 1, value.name)
        if (composite.shouldEncodeElementDefault(desc, 2) || value.description != null) {
            composite.encodeNullableSerializableElement(desc, 2, String.serializer(), value.description)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || value.icon != null) {
            composite.encodeNullableSerializableElement(desc, 3, String.serializer(), value.icon)
        }
        // List equality ignores the element type, so any empty rules list equals
        // emptyList<String>() and is skipped. A list with one or more rules is always written. The
        // unchecked cast below relies on entry 4 of the DTO's childSerializers accepting the rules
        // list.
        if (composite.shouldEncodeElementDefault(desc, 4) || value.rules != emptyList<String>()) {
            composite.encodeSerializableElement(desc, 4, RoutingTemplateDto.childSerializers[4] as KSerializer<Any?>, value.rules)
        }
        if (composite.shouldEncodeElementDefault(desc, 5) || value.defaultOutbound != null) {
            composite.encodeNullableSerializableElement(desc, 5, String.serializer(), value.defaultOutbound)
        }
        if (composite.shouldEncodeElementDefault(desc, 6) || value.displayName != null) {
            composite.encodeNullableSerializableElement(desc, 6, String.serializer(), value.displayName)
        }
        if (composite.shouldEncodeElementDefault(desc, 7) || value.displayDescription != null) {
            composite.encodeNullableSerializableElement(desc, 7, String.serializer(), value.displayDescription)
        }
        if (composite.shouldEncodeElementDefault(desc, 8) || value.effectSummary != null) {
            composite.encodeNullableSerializableElement(desc, 8, String.serializer(), value.effectSummary)
        }
        if (composite.shouldEncodeElementDefault(desc, 9) || value.iconEmoji != null) {
            composite.encodeNullableSerializableElement(desc, 9, String.serializer(), value.iconEmoji)
        }
        if (composite.shouldEncodeElementDefault(desc, 10) || value.recommended != null) {
            composite.encodeNullableSerializableElement(desc, 10, Boolean.serializer(), value.recommended)
        }
        if (composite.shouldEncodeElementDefault(desc, 11) || value.displayHidden != null) {
            composite.encodeNullableSerializableElement(desc, 11, Boolean.serializer(), value.displayHidden)
        }
        if (composite.shouldEncodeElementDefault(desc, 12) || value.displayLocale != null) {
            composite.encodeNullableSerializableElement(desc, 12, String.serializer(), value.displayLocale)
        }
        // Closes the object once all thirteen elements have been considered.
        composite.endStructure(desc)
    }

    /**
     * No type parameters, so the inherited empty array is returned.
     */
    public override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }
}

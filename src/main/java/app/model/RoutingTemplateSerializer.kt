/*
 * Hand-written kotlinx serializer for RoutingTemplate with thirteen elements: required id and
 * name, then optional strings, the rule list, the default outbound and three flags. deserialize
 * loops over whatever element indexes the decoder reports, storing each value and setting one bit
 * per index in a seen mask, then hands that mask and all values to RoutingTemplate's constructor.
 * serialize always writes id and name but skips each optional element that still equals its
 * default, unless the encoder asks for defaults. Element indexes, descriptor order and the
 * RoutingTemplate.serializers array must stay aligned.
 */
package app.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object RoutingTemplateSerializer : GeneratedSerializer<RoutingTemplate> {
    override val descriptor: SerialDescriptor

    init {
        // Element order here fixes every index used below; inserting or reordering an element
        // shifts them all. Only id and name are required.
        PluginGeneratedSerialDescriptor("com.elteto.core.model.RoutingTemplate", this, 13).apply {
            addElement("id", isOptional = false)
            addElement("name", isOptional = false)
            addElement("description", isOptional = true)
            addElement("icon", isOptional = true)
            addElement("rules", isOptional = true)
            addElement("defaultOutbound", isOptional = true)
            addElement("displayName", isOptional = true)
            addElement("displayDescription", isOptional = true)
            addElement("effectSummary", isOptional = true)
            addElement("iconEmoji", isOptional = true)
            addElement("recommended", isOptional = true)
            addElement("displayHidden", isOptional = true)
            addElement("builtin", isOptional = true)
        }.also { descriptor = it }
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Takes indexes 4 and 5 from RoutingTemplate.serializers, so that array must hold the
        // rule-list and outbound serializers at those positions.
        val serializers = RoutingTemplate.serializers
        val stringSerializer = String.serializer()
        val descriptionSerializer = String.serializer().nullable
        val iconSerializer = String.serializer().nullable
        val displayNameSerializer = String.serializer().nullable
        val displayDescriptionSerializer = String.serializer().nullable
        val effectSummarySerializer = String.serializer().nullable
        val iconEmojiSerializer = String.serializer().nullable
        // Returned in element index order; the three flags use plain, non-nullable Boolean
        // serializers.
        return arrayOf(stringSerializer, stringSerializer, descriptionSerializer, iconSerializer, serializers[4], serializers[5], displayNameSerializer, displayDescriptionSerializer, effectSummarySerializer, iconEmojiSerializer, Boolean.serializer(), Boolean.serializer(), Boolean.serializer())
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): RoutingTemplate {
        val input = decoder.beginStructure(descriptor)
        val serializers = RoutingTemplate.serializers
        val stringSerializer = String.serializer()
        var reading = true
        // These start at false and null; an element absent from the input keeps that value, and
        // its bit in seen stays clear.
        var recommended = false
        var displayHidden = false
        var builtin = false
        // Bit n is set when element n is read, e.g. input with id, name and rules gives 0x1 | 0x2
        // | 0x10 = 0x13.
        var seen = 0
        var id: String? = null
        var description: String? = null
        var icon: String? = null
        var displayName: String? = null
        var rules: List<RoutingRule>? = null
        var defaultOutbound: OutboundType? = null
        var displayDescription: String? = null
        var name: String? = null
        var effectSummary: String? = null
        var iconEmoji: String? = null
        while (reading) {
            val index = input.decodeElementIndex(descriptor)
            if (index == -1) {
                reading = false
                continue
            }
            if (index == 0) {
                // Required strings use decodeStringElement directly, with no previous value,
                // unlike the optional elements below.
                id = input.decodeStringElement(descriptor, 0)
                seen = seen or 0x1
                continue
            }
            if (index == 1) {
                name = input.decodeStringElement(descriptor, 1)
                seen = seen or 0x2
                continue
            }
            if (index == 2) {
                // All optional strings share one non-null String serializer; the nullable decode
                // call itself handles a null value.
                description = input.decodeNullableSerializableElement(descriptor, 2, stringSerializer, description)
                seen = seen or 0x4
                continue
            }
            if (index == 3) {
                icon = input.decodeNullableSerializableElement(descriptor, 3, stringSerializer, icon)
                seen = seen or 0x8
                continue
            }
            if (index == 4) {
                // The cast is unchecked (hence the suppression on this method) and relies on
                // serializers[4] producing a List<RoutingRule>.
                rules = input.decodeSerializableElement(descriptor, 4, serializers[4], rules) as List<RoutingRule>
                seen = seen or 0x10
                continue
            }
            if (index == 5) {
                // Relies on serializers[5] producing an OutboundType; the cast is not checked at
                // runtime for generics but fails for a different class.
                defaultOutbound = input.decodeSerializableElement(descriptor, 5, serializers[5], defaultOutbound) as OutboundType
                seen = seen or 0x20
                continue
            }
            if (index == 6) {
                displayName = input.decodeNullableSerializableElement(descriptor, 6, stringSerializer, displayName)
                seen = seen or 0x40
                continue
            }
            if (index == 7) {
                displayDescription = input.decodeNullableSerializableElement(descriptor, 7, stringSerializer, displayDescription)
                seen = seen or 0x80
                continue
            }
            if (index == 8) {
                effectSummary = input.decodeNullableSerializableElement(descriptor, 8, stringSerializer, effectSummary)
                seen = seen or 0x100
                continue
            }
            if (index == 9) {
                iconEmoji = input.decodeNullableSerializableElement(descriptor, 9, stringSerializer, iconEmoji)
                seen = seen or 0x200
                continue
            }
            if (index == 10) {
                // Flags are decoded as primitives, without a previous value.
                recommended = input.decodeBooleanElement(descriptor, 10)
                seen = seen or 0x400
                continue
            }
            if (index == 11) {
                displayHidden = input.decodeBooleanElement(descriptor, 11)
                seen = seen or 0x800
                continue
            }
            if (index != 12) {
                // An index past 12 is an element the descriptor does not list.
                throw UnknownFieldException(index)
            }
            builtin = input.decodeBooleanElement(descriptor, 12)
            seen = seen or 0x1000
        }
        input.endStructure(descriptor)
        // seen goes first, ahead of the values in element order; id and name are passed as the
        // nullable locals they were read into.
        return RoutingTemplate(seen, id, name, description, icon, rules, defaultOutbound, displayName, displayDescription, effectSummary, iconEmoji, recommended, displayHidden, builtin)
    }

    override fun serialize(encoder: Encoder, value: RoutingTemplate) {
        val output = encoder.beginStructure(descriptor)
        val serializers = RoutingTemplate.serializers
        val stringSerializer = String.serializer()
        // id and name are written unconditionally because they have no default.
        output.encodeStringElement(descriptor, 0, value.id)
        output.encodeStringElement(descriptor, 1, value.name)
        // Each optional element is written only when it differs from its default or
        // shouldEncodeElementDefault returns true; for the strings the default is null.
        if ((output.shouldEncodeElementDefault(descriptor, 2)) || value.description != null) {
            output.encodeNullableSerializableElement(descriptor, 2, stringSerializer, value.description)
        }
        if ((output.shouldEncodeElementDefault(descriptor, 3)) || value.icon != null) {
            output.encodeNullableSerializableElement(descriptor, 3, stringSerializer, value.icon)
        }
        // An empty rule list counts as the default and is omitted, e.g. rules = [] writes no rules
        // key unless defaults are encoded.
        if ((output.shouldEncodeElementDefault(descriptor, 4)) || value.rules != emptyList<RoutingRule>()) {
            output.encodeSerializableElement(descriptor, 4, serializers[4], value.rules)
        }
        // PROXY is the outbound default, so by default only a different outbound is written.
        if ((output.shouldEncodeElementDefault(descriptor, 5)) || value.defaultOutbound != OutboundType.PROXY) {
            output.encodeSerializableElement(descriptor, 5, serializers[5], value.defaultOutbound)
        }
        if ((output.shouldEncodeElementDefault(descriptor, 6)) || value.displayName != null) {
            output.encodeNullableSerializableElement(descriptor, 6, stringSerializer, value.displayName)
        }
        if ((output.shouldEncodeElementDefault(descriptor, 7)) || value.displayDescription != null) {
            output.encodeNullableSerializableElement(descriptor, 7, stringSerializer, value.displayDescription)
        }
        if ((output.shouldEncodeElementDefault(descriptor, 8)) || value.effectSummary != null) {
            output.encodeNullableSerializableElement(descriptor, 8, stringSerializer, value.effectSummary)
        }
        if ((output.shouldEncodeElementDefault(descriptor, 9)) || value.iconEmoji != null) {
            output.encodeNullableSerializableElement(descriptor, 9, stringSerializer, value.iconEmoji)
        }
        // Flags default to false, so only true flags are written unless defaults are encoded;
        // decoding restores false for a missing flag.
        if ((output.shouldEncodeElementDefault(descriptor, 10)) || value.recommended) {
            output.encodeBooleanElement(descriptor, 10, value.recommended)
        }
        if ((output.shouldEncodeElementDefault(descriptor, 11)) || value.displayHidden) {
            output.encodeBooleanElement(descriptor, 11, value.displayHidden)
        }
        if ((output.shouldEncodeElementDefault(descriptor, 12)) || value.builtin) {
            output.encodeBooleanElement(descriptor, 12, value.builtin)
        }
        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return arrayOf()
    }
}

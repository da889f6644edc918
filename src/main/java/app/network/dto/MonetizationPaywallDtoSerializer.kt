/*
 * Converts MonetizationPaywallDto to and from a structured format, using five optional, nullable
 * elements. Two are strings, "variant" and "preselected_plan", and three are booleans,
 * "trial_toggle_default", "show_weekly" and "show_monthly_folded". The descriptor sets element
 * indexes 0 to 4, and childSerializers, deserialize and serialize all rely on those indexes, so
 * reordering or adding an element means changing all four together. Decoding gathers the values
 * plus a presence mask for the constructor. Encoding omits null elements unless the format encodes
 * defaults.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object MonetizationPaywallDtoSerializer : GeneratedSerializer<MonetizationPaywallDto> {
    /**
     * Every element is registered as optional, so a payload with none of these keys decodes with
     * mask 0 and passes null for every value.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.MonetizationPaywallDto", MonetizationPaywallDtoSerializer, 5).also { pluginClassDesc ->
        pluginClassDesc.addElement("variant", true)
        pluginClassDesc.addElement("trial_toggle_default", true)
        pluginClassDesc.addElement("show_weekly", true)
        pluginClassDesc.addElement("show_monthly_folded", true)
        pluginClassDesc.addElement("preselected_plan", true)
    }
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer().nullable,
            Boolean.serializer().nullable,
            Boolean.serializer().nullable,
            Boolean.serializer().nullable,
            String.serializer().nullable
        )
    }
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
    /**
     * Each element read sets bit (1 shl index) in mask. For example, a payload with "variant" and
     * "show_weekly" gives mask 1 or 4 = 5, which is passed to the constructor along with the five
     * values.
     */
    override fun deserialize(decoder: Decoder): MonetizationPaywallDto {
        val self = this
        val input = decoder.beginStructure(self.descriptor)
        var variant: Any? = null
        var trialToggleDefault: Any? = null
        var showWeekly: Any? = null
        var showMonthlyFolded: Any? = null
        var preselectedPlan: Any? = null
        var mask = 0
        var decoding: Boolean = true
        while (decoding) {
            // The decoder returns -1 once it has no more keys, which ends the loop. An index above
            // 4 throws UnknownFieldException.
            val index = input.decodeElementIndex(self.descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    variant = input.decodeNullableSerializableElement(self.descriptor, 0, String.serializer(), variant)
                    mask = mask or 1
                }
                1 -> {
                    // A boolean element given as null leaves the local null, just like a missing
                    // key.
                    trialToggleDefault = input.decodeNullableSerializableElement(self.descriptor, 1, Boolean.serializer(), trialToggleDefault)
                    mask = mask or 2
                }
                2 -> {
                    showWeekly = input.decodeNullableSerializableElement(self.descriptor, 2, Boolean.serializer(), showWeekly)
                    mask = mask or 4
                }
                3 -> {
                    showMonthlyFolded = input.decodeNullableSerializableElement(self.descriptor, 3, Boolean.serializer(), showMonthlyFolded)
                    mask = mask or 8
                }
                4 -> {
                    preselectedPlan = input.decodeNullableSerializableElement(self.descriptor, 4, String.serializer(), preselectedPlan)
                    mask = mask or 16
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(self.descriptor)
        // The casts hold because each local only ever receives the output of its own element's
        // serializer.
        return MonetizationPaywallDto(mask, variant as String?, trialToggleDefault as Boolean?, showWeekly as Boolean?, showMonthlyFolded as Boolean?, preselectedPlan as String?)
    }
    override fun serialize(encoder: Encoder, value: MonetizationPaywallDto) {
        val self = this
        val output = encoder.beginStructure(self.descriptor)
        // An element equal to its null default is skipped unless shouldEncodeElementDefault is
        // true. Under Json's default settings, a DTO whose fields are all null therefore encodes
        // as an empty object.
        if (output.shouldEncodeElementDefault(self.descriptor, 0) || value.variant != null) {
            output.encodeNullableSerializableElement(self.descriptor, 0, String.serializer(), value.variant)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 1) || value.trialToggleDefault != null) {
            output.encodeNullableSerializableElement(self.descriptor, 1, Boolean.serializer(), value.trialToggleDefault)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 2) || value.showWeekly != null) {
            output.encodeNullableSerializableElement(self.descriptor, 2, Boolean.serializer(), value.showWeekly)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 3) || value.showMonthlyFolded != null) {
            output.encodeNullableSerializableElement(self.descriptor, 3, Boolean.serializer(), value.showMonthlyFolded)
        }
        if (output.shouldEncodeElementDefault(self.descriptor, 4) || value.preselectedPlan != null) {
            output.encodeNullableSerializableElement(self.descriptor, 4, String.serializer(), value.preselectedPlan)
        }
        output.endStructure(self.descriptor)
    }
}

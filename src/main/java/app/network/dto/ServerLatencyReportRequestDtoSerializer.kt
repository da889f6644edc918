/*
 * Converts ServerLatencyReportRequestDto to and from a platform string and a list of
 * ServerLatencyReportDto entries. serialize always writes platform and writes reports only when
 * the list is non-empty or defaults are requested; deserialize falls back to an empty list for
 * missing reports and to the constructor's own default for a missing platform. Both elements share
 * indices 0 and 1 across the descriptor, the two loops and childSerializers.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object ServerLatencyReportRequestDtoSerializer : GeneratedSerializer<ServerLatencyReportRequestDto> {
    /**
     * Both keys are optional on input, which is what allows the two fallbacks at the end of
     * deserialize.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.ServerLatencyReportRequestDto", ServerLatencyReportRequestDtoSerializer, 2)
        .apply {
            addElement("platform", isOptional = true)
            addElement("reports", isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: ServerLatencyReportRequestDto) {
        val classDesc = descriptor
        val output = encoder.beginStructure(classDesc)
        // platform is written every time, even though the descriptor marks it optional.
        output.encodeStringElement(classDesc, 0, value.platform)
        // The comparison is structural, so any empty list counts as the default and is left out
        // unless defaults are encoded.
        if (output.shouldEncodeElementDefault(classDesc, 1) || value.reports != emptyList<ServerLatencyReportDto>()) {
            output.encodeSerializableElement(classDesc, 1, ListSerializer(ServerLatencyReportDto.serializer()), value.reports)
        }
        output.endStructure(classDesc)
    }

    override fun deserialize(decoder: Decoder): ServerLatencyReportRequestDto {
        val classDesc = descriptor
        val input = decoder.beginStructure(classDesc)
        // One list serializer is created up front and reused for every reports element in the
        // loop.
        val reportsSerializer = ListSerializer(ServerLatencyReportDto.serializer())
        var platformRaw: String? = null
        var seen1 = 0
        var reports: List<ServerLatencyReportDto>? = null
        var shouldContinue = true
        while (shouldContinue) {
            when (val index = input.decodeElementIndex(classDesc)) {
                CompositeDecoder.DECODE_DONE -> shouldContinue = false
                0 -> {
                    platformRaw = input.decodeStringElement(classDesc, 0)
                    seen1 = seen1 or 1
                }
                1 -> {
                    reports = input.decodeSerializableElement(classDesc, 1, reportsSerializer, reports)
                    seen1 = seen1 or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(classDesc)
        // Example: {"platform":"x"} leaves reports null here, so the DTO gets an empty list.
        val reportsValue = reports ?: emptyList<ServerLatencyReportDto>()
        // An absent platform keeps the DTO's default value
        return if ((seen1 and 1) != 0) {
            // Bit 0 of seen1 is set only after platformRaw is assigned, so the !! holds on this
            // branch.
            ServerLatencyReportRequestDto(platformRaw!!, reportsValue)
        } else {
            ServerLatencyReportRequestDto(reports = reportsValue)
        }
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            ListSerializer(ServerLatencyReportDto.serializer())
        )
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}

/*
 * Reads and writes GeoassetUrlsDto as an object with two optional string elements, geoip and
 * geosite. The decode loop reads whatever keys arrive until DECODE_DONE, sets bit 0x1 or 0x2 for
 * each one, and passes that mask to the constructor along with both strings. When serializing, a
 * field is written only if it is non-null or the encoder requests defaults.
 */
package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.NullableSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object GeoassetUrlsDtoSerializer : GeneratedSerializer<GeoassetUrlsDto> {
	/**
	 * Both elements are marked optional, so an empty object decodes to two nulls with a mask of 0.
	 */
	override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
		"com.elteto.core.network.GeoassetUrlsDto",
		this,
		2,
	)
	.also {
		it.addElement("geoip", true)
		it.addElement("geosite", true)
	}

	/**
	 * Child order must match the element indexes: slot 0 is geoip, slot 1 is geosite.
	 */
	override fun childSerializers(): Array<KSerializer<*>> = arrayOf(NullableSerializer(String.serializer()), NullableSerializer(String.serializer()),)

	override fun deserialize(decoder: Decoder): GeoassetUrlsDto {
		val composite = decoder.beginStructure(descriptor)
		var geoip: String? = null
		var geosite: String? = null
		// Bit mask of the fields present in the input
		var seen = 0
		var reading = true
		while (reading) {
			// An unexpected index throws UnknownFieldException instead of being skipped.
			when (val index = composite.decodeElementIndex(descriptor)) {
				CompositeDecoder.DECODE_DONE -> {
					reading = false
				}
				0 -> {
					// A repeated geoip key overwrites the earlier value, because the last decode
					// replaces it.
					geoip = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), geoip)
					seen = seen or 0x1
				}
				1 -> {
					geosite = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), geosite)
					seen = seen or 0x2
				}
				else -> throw UnknownFieldException(index)
			}
		}
		composite.endStructure(descriptor)
		// Example: input with only geosite gives geoip null and a mask of 0x2.
		return GeoassetUrlsDto(
			geoip,
			seen,
			geosite,
		)
	}

	override fun serialize(encoder: Encoder, value: GeoassetUrlsDto) {
		val composite = encoder.beginStructure(descriptor)
		val hasGeoip = value.geoip != null
		// A null geoip is dropped unless defaults are encoded; in that case an explicit null is
		// written.
		if (composite.shouldEncodeElementDefault(descriptor, 0) || hasGeoip) {
			composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.geoip)
		}
		val hasGeosite = value.geosite != null
		if (composite.shouldEncodeElementDefault(descriptor, 1) || hasGeosite) {
			composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.geosite)
		}
		composite.endStructure(descriptor)
	}

	override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

/*
 * Reads and writes DiagnosticsUploadResponseDto by hand against a two-element descriptor whose
 * JSON names are code and expires_at. Decoding loops over element indexes until DECODE_DONE,
 * records each field it meets in a bit mask, and passes that mask to the constructor together with
 * both values. Encoding leaves out any null field unless the encoder asks for defaults.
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
object DiagnosticsUploadResponseDtoSerializer : GeneratedSerializer<DiagnosticsUploadResponseDto> {
	/**
	 * Both elements are added as optional, so input may omit either key and decoding still
	 * completes.
	 */
	override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
		"com.elteto.core.network.DiagnosticsUploadResponseDto",
		this,
		2,
	)
	.also {
		it.addElement("code", true)
		it.addElement("expires_at", true)
	}

	/**
	 * Both children are nullable strings, in the same order as the element indexes: 0 for code, 1
	 * for expires_at.
	 */
	override fun childSerializers(): Array<KSerializer<*>> = arrayOf(NullableSerializer(String.serializer()), NullableSerializer(String.serializer()),)

	override fun deserialize(decoder: Decoder): DiagnosticsUploadResponseDto {
		val composite = decoder.beginStructure(descriptor)
		var code: String? = null
		var expiresAt: String? = null
		// Bit mask of the fields present in the input
		var seen = 0
		var reading = true
		while (reading) {
			// Indexes follow the descriptor order; any index other than 0, 1 or DECODE_DONE ends
			// decoding with UnknownFieldException.
			when (val index = composite.decodeElementIndex(descriptor)) {
				CompositeDecoder.DECODE_DONE -> {
					reading = false
				}
				0 -> {
					// The current value is passed in as the previous one, so if the key repeats,
					// the last value read is kept.
					code = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), code)
					seen = seen or 0x1
				}
				1 -> {
					expiresAt = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), expiresAt)
					seen = seen or 0x2
				}
				else -> throw UnknownFieldException(index)
			}
		}
		composite.endStructure(descriptor)
		// Example: input holding only expires_at leaves code null and the mask at 0x2; with both
		// keys present the mask is 0x3.
		return DiagnosticsUploadResponseDto(
			code,
			seen,
			expiresAt,
		)
	}

	override fun serialize(encoder: Encoder, value: DiagnosticsUploadResponseDto) {
		val composite = encoder.beginStructure(descriptor)
		val hasCode = value.code != null
		// If defaults are not forced, a null code is left out of the output, while a non-null code
		// is always written.
		if (composite.shouldEncodeElementDefault(descriptor, 0) || hasCode) {
			composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.code)
		}
		val hasExpiresAt = value.expiresAt != null
		if (composite.shouldEncodeElementDefault(descriptor, 1) || hasExpiresAt) {
			composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.expiresAt)
		}
		composite.endStructure(descriptor)
	}

	/**
	 * The DTO has no type parameters, so there are no serializers to return.
	 */
	override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

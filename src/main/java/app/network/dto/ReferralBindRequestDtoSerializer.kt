/*
 * Reads and writes ReferralBindRequestDto as an object with one required string element,
 * referral_code. Decoding sets a one-bit presence mask when the key appears and hands the mask and
 * the value to the constructor. Encoding always writes the code, with no check for defaults.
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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object ReferralBindRequestDtoSerializer : GeneratedSerializer<ReferralBindRequestDto> {
	override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
		"com.elteto.core.network.ReferralBindRequestDto",
		this,
		1,
	)
	.also {
		// The false flag marks referral_code as not optional in the descriptor.
		it.addElement("referral_code", false)
	}

	/**
	 * The single child is a non-nullable string serializer, matching the required element.
	 */
	override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(),)

	override fun deserialize(decoder: Decoder): ReferralBindRequestDto {
		val composite = decoder.beginStructure(descriptor)
		var referralCode: String? = null
		// Bit mask of the fields present in the input
		var seen = 0
		var reading = true
		while (reading) {
			when (val index = composite.decodeElementIndex(descriptor)) {
				CompositeDecoder.DECODE_DONE -> {
					reading = false
				}
				0 -> {
					// A repeated key replaces the earlier value; the mask just stays at 1.
					referralCode = composite.decodeStringElement(descriptor, 0)
					seen = 1
				}
				else -> throw UnknownFieldException(index)
			}
		}
		composite.endStructure(descriptor)
		// If the key was missing, referralCode is still null and seen is 0, and both go to the
		// constructor as they are.
		return ReferralBindRequestDto(
			seen,
			referralCode,
		)
	}

	override fun serialize(encoder: Encoder, value: ReferralBindRequestDto) {
		val composite = encoder.beginStructure(descriptor)
		// There is no shouldEncodeElementDefault check, because encodeStringElement takes a
		// non-null value and the element is always written.
		composite.encodeStringElement(descriptor, 0, value.referralCode)
		composite.endStructure(descriptor)
	}

	override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

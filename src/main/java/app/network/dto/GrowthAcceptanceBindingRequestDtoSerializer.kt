/*
 * Converts GrowthAcceptanceBindingRequestDto to and from a structure of five required strings:
 * run_id, handoff_id, platform, alias and client_nonce. Element indices 0 to 4 tie together the
 * descriptor, childSerializers, the decode branches and the encode calls, so reordering one means
 * reordering all. Decoding reads each string into a nullable local, marks it in a bitmask, and
 * throws if any string is missing. Encoding writes all five in index order.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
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
import kotlinx.serialization.internal.throwMissingFieldException

@InternalSerializationApi
@OptIn(ExperimentalSerializationApi::class)
object GrowthAcceptanceBindingRequestDtoSerializer : GeneratedSerializer<GrowthAcceptanceBindingRequestDto> {
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
    "com.elteto.core.network.GrowthAcceptanceBindingRequestDto", this, 5
  ).apply {
    // Each of the five elements is added as non-optional, which matches the full-mask check after
    // decoding.
    addElement("run_id", false)
    addElement("handoff_id", false)
    addElement("platform", false)
    addElement("alias", false)
    addElement("client_nonce", false)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(),
      String.serializer(), String.serializer(), String.serializer())

  override fun deserialize(decoder: Decoder): GrowthAcceptanceBindingRequestDto {
    val dec = decoder.beginStructure(descriptor)
    var decoding = true
    var runId: String? = null
    var handoffId: String? = null
    var platform: String? = null
    var alias: String? = null
    var clientNonce: String? = null
    // Element i sets bit 1 shl i, from 0x1 for run_id up to 0x10 for client_nonce, so all five
    // present gives 0x1f.
    var seen = 0
    while (decoding) {
      when (val index = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> {
          decoding = false
        }

        0 -> {
          runId = dec.decodeStringElement(descriptor, 0)
          seen = seen or 0x1
        }
        1 -> {
          handoffId = dec.decodeStringElement(descriptor, 1)
          seen = seen or 0x2
        }
        2 -> {
          platform = dec.decodeStringElement(descriptor, 2)
          seen = seen or 0x4
        }
        3 -> {
          alias = dec.decodeStringElement(descriptor, 3)
          seen = seen or 0x8
        }
        4 -> {
          clientNonce = dec.decodeStringElement(descriptor, 4)
          seen = seen or 0x10
        }
        else -> throw UnknownFieldException(index)
      }
    }
    dec.endStructure(descriptor)
    // All five elements are required.
    if ((seen and 0x1f) != 0x1f) {
      // If client_nonce is absent, seen is 0x0f, so seen and 0x1f is 0x0f, not 0x1f, and the
      // exception is built from seen, the expected mask and the descriptor.
      throwMissingFieldException(seen, 0x1f, descriptor)
    }
    // Every !! below holds because the mask check has confirmed that all five strings were read.
    return GrowthAcceptanceBindingRequestDto(
      runId = runId!!,
      handoffId = handoffId!!,
      platform = platform!!,
      alias = alias!!,
      clientNonce = clientNonce!!
    )
  }

  override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()

  override fun serialize(encoder: Encoder, `value`: GrowthAcceptanceBindingRequestDto) {
    // No element is skipped, which matches their non-optional descriptor entries.
    val enc = encoder.beginStructure(descriptor)
    enc.encodeStringElement(descriptor, 0, `value`.runId)
    enc.encodeStringElement(descriptor, 1, `value`.handoffId)
    enc.encodeStringElement(descriptor, 2, `value`.platform)
    enc.encodeStringElement(descriptor, 3, `value`.alias)
    enc.encodeStringElement(descriptor, 4, `value`.clientNonce)
    enc.endStructure(descriptor)
  }
}

/*
 * Converts ClientActivityRequestDto to and from a structured encoding with eleven optional
 * elements: ten nullable strings followed by the nullable analytics_consent boolean. The
 * descriptor, childSerializers, deserialize and serialize all address fields by the same element
 * index, so the four must stay in the same order. Decoding starts every field at null and fills in
 * only the keys that appear. Encoding writes surface, event, trigger, variant and result when
 * non-null or when the encoder asks for defaults, and writes the other six only when non-null.
 */
package app.network.dto

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object ClientActivityRequestDtoSerializer : kotlinx.serialization.internal.GeneratedSerializer<ClientActivityRequestDto> {
  /**
   * Element positions 0 to 10 here are the indices used in both the decode switch and the encode
   * calls; the true flag marks each key as optional, so an absent key leaves its field null
   * instead of failing the decode.
   */
  override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.elteto.core.network.ClientActivityRequestDto", this, 11).also {
    it.addElement("surface", true)
    it.addElement("event", true)
    it.addElement("paywall_id", true)
    it.addElement("trigger", true)
    it.addElement("variant", true)
    it.addElement("result", true)
    it.addElement("plan_id", true)
    it.addElement("occurred_at", true)
    it.addElement("event_id", true)
    it.addElement("install_id", true)
    it.addElement("analytics_consent", true)
  }

  /**
   * One serializer per element in descriptor order; all are nullable, matching the nullable
   * properties, so an explicit JSON null is accepted for any of the eleven keys.
   */
  override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
    return arrayOf<kotlinx.serialization.KSerializer<*>>(
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      String.serializer().nullable,
      Boolean.serializer().nullable,
    )
  }

  /**
   * For example {"event":"open","analytics_consent":true} sets index 1 to "open" and index 10 to
   * true, and leaves the other nine fields null.
   */
  override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): ClientActivityRequestDto {
    val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = descriptor
    val compositeDecoder = decoder.beginStructure(descriptor)

    var surface: kotlin.String? = null
    var event: kotlin.String? = null
    var paywallId: kotlin.String? = null
    var trigger: kotlin.String? = null
    var variant: kotlin.String? = null
    var result: kotlin.String? = null
    var planId: kotlin.String? = null
    var occurredAt: kotlin.String? = null
    var eventId: kotlin.String? = null
    var installId: kotlin.String? = null
    var analyticsConsent: kotlin.Boolean? = null
    // The decoder reports the index of each key it meets until it returns DECODE_DONE, so keys may
    // arrive in any order.
    while (true) {
      when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
        kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break
        0 -> surface = compositeDecoder.decodeNullableSerializableElement(descriptor, 0, String.serializer(), surface)
        1 -> event = compositeDecoder.decodeNullableSerializableElement(descriptor, 1, String.serializer(), event)
        2 -> paywallId = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, String.serializer(), paywallId)
        3 -> trigger = compositeDecoder.decodeNullableSerializableElement(descriptor, 3, String.serializer(), trigger)
        4 -> variant = compositeDecoder.decodeNullableSerializableElement(descriptor, 4, String.serializer(), variant)
        5 -> result = compositeDecoder.decodeNullableSerializableElement(descriptor, 5, String.serializer(), result)
        6 -> planId = compositeDecoder.decodeNullableSerializableElement(descriptor, 6, String.serializer(), planId)
        7 -> occurredAt = compositeDecoder.decodeNullableSerializableElement(descriptor, 7, String.serializer(), occurredAt)
        8 -> eventId = compositeDecoder.decodeNullableSerializableElement(descriptor, 8, String.serializer(), eventId)
        9 -> installId = compositeDecoder.decodeNullableSerializableElement(descriptor, 9, String.serializer(), installId)
        10 -> analyticsConsent = compositeDecoder.decodeNullableSerializableElement(descriptor, 10, Boolean.serializer(), analyticsConsent)
        else -> throw kotlinx.serialization.UnknownFieldException(index)
      }
    }

    // Closes the structure opened by beginStructure; it must run after the loop has consumed every
    // element.
    compositeDecoder.endStructure(descriptor)

    return ClientActivityRequestDto(
      surface = surface,
    event = event,
    paywallId = paywallId,
    trigger = trigger,
    variant = variant,
    result = result,
    planId = planId,
    occurredAt = occurredAt,
    eventId = eventId,
    installId = installId,
    analyticsConsent = analyticsConsent,
    )
  }

  /**
   * Elements are written in index order, and each is guarded so that a null value is usually
   * omitted rather than written as null.
   */
  override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, `value`: ClientActivityRequestDto) {
    val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = descriptor
    val compositeEncoder = encoder.beginStructure(descriptor)

    // With kotlinx Json, shouldEncodeElementDefault reflects encodeDefaults: when it is false a
    // null surface is skipped, and when it is true the key is written with a null value.
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.surface != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.surface)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.event != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.event)
    }
    // From paywall_id onward, apart from trigger, variant and result, the guard checks only for
    // non-null, so for example a value with planId "p1" and paywallId null yields plan_id but
    // never a paywall_id key, whatever encodeDefaults says.
    if (value.paywallId != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.paywallId)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.trigger != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.trigger)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.variant != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.variant)
    }
    if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || value.result != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.result)
    }
    if (value.planId != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.planId)
    }
    if (value.occurredAt != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.occurredAt)
    }
    if (value.eventId != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.eventId)
    }
    if (value.installId != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 9, String.serializer(), value.installId)
    }
    if (value.analyticsConsent != null) {
      compositeEncoder.encodeNullableSerializableElement(descriptor, 10, Boolean.serializer(), value.analyticsConsent)
    }

    compositeEncoder.endStructure(descriptor)
  }

  /**
   * The DTO has no type parameters, so there are no parameter serializers to report.
   */
  override fun typeParametersSerializers(): Array<kotlinx.serialization.KSerializer<*>> = emptyArray()
}

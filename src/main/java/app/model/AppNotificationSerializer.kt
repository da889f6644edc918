/*
 * A hand-written kotlinx.serialization serializer for AppNotification that maps twelve named
 * elements to and from the constructor. The descriptor fixes element indices 0 to 11, and
 * childSerializers, deserialize and serialize all depend on those same indices.
 * AppNotification.childSerializers supplies the serializers at positions 1 and 6 for type and
 * source. Decoding reads elements in whatever order the decoder reports them, records each one in
 * a bitmask and then requires the first five. Encoding always writes the required elements and
 * writes optional ones only when they differ from their defaults or the format asks for defaults.
 */
package app.model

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
import kotlinx.serialization.internal.throwMissingFieldException

@InternalSerializationApi
object AppNotificationSerializer : GeneratedSerializer<AppNotification> {
    /**
     * The count 12 must equal the number of addElement calls. The boolean on each element marks it
     * optional, so elements 0 to 4 are required and 5 to 11 may be absent from the input.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.model.AppNotification", this, 12).apply {
        addElement("id", false)
        addElement("type", false)
        addElement("title", false)
        addElement("body", false)
        addElement("timestampEpochMillis", false)
        addElement("isRead", true)
        addElement("source", true)
        addElement("summary", true)
        addElement("deeplink", true)
        addElement("ctaLabel", true)
        addElement("ctaUrl", true)
        addElement("ctaDeeplink", true)
    }

    /**
     * The array position must match the descriptor index. Position 5 holds the Boolean serializer
     * and positions 7 to 11 hold nullable String serializers for the optional text fields.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = AppNotification.childSerializers
        val string = String.serializer()
        return arrayOf(string, serializers[1], string, string, Long.serializer(), Boolean.serializer(), serializers[6], string.nullable, string.nullable, string.nullable, string.nullable, string.nullable)
    }

    override fun deserialize(decoder: Decoder): AppNotification {
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        val childSerializers = AppNotification.childSerializers
        var id: String? = null
        var type: NotificationType? = null
        var title: String? = null
        var body: String? = null
        var timestamp: Long = 0L
        var isRead: Boolean = false
        var source: NotificationSource? = null
        var summary: String? = null
        var deeplink: String? = null
        var ctaLabel: String? = null
        var ctaUrl: String? = null
        var ctaDeeplink: String? = null
        // Bit n is set when element n is decoded, so the value 1 stands for id and 16 stands for
        // timestampEpochMillis.
        var bits = 0
        var keepGoing = true
        while (keepGoing) {
            // The index -1 means the structure has no more elements. Any index outside 0 to 11
            // throws UnknownFieldException rather than being skipped.
            when (val i = composite.decodeElementIndex(descriptor)) {
                -1 -> keepGoing = false
                0 -> { id = composite.decodeStringElement(descriptor, 0); bits = bits or 1 }
                1 -> { type = composite.decodeSerializableElement(descriptor, 1, childSerializers[1], type) as NotificationType; bits = bits or 2 }
                2 -> { title = composite.decodeStringElement(descriptor, 2); bits = bits or 4 }
                3 -> { body = composite.decodeStringElement(descriptor, 3); bits = bits or 8 }
                4 -> { timestamp = composite.decodeLongElement(descriptor, 4); bits = bits or 16 }
                5 -> { isRead = composite.decodeBooleanElement(descriptor, 5); bits = bits or 32 }
                6 -> { source = composite.decodeSerializableElement(descriptor, 6, childSerializers[6], source) as NotificationSource; bits = bits or 64 }
                7 -> { summary = composite.decodeNullableSerializableElement(descriptor, 7, String.serializer(), summary) as String?; bits = bits or 128 }
                8 -> { deeplink = composite.decodeNullableSerializableElement(descriptor, 8, String.serializer(), deeplink) as String?; bits = bits or 256 }
                9 -> { ctaLabel = composite.decodeNullableSerializableElement(descriptor, 9, String.serializer(), ctaLabel) as String?; bits = bits or 512 }
                10 -> { ctaUrl = composite.decodeNullableSerializableElement(descriptor, 10, String.serializer(), ctaUrl) as String?; bits = bits or 1024 }
                11 -> { ctaDeeplink = composite.decodeNullableSerializableElement(descriptor, 11, String.serializer(), ctaDeeplink) as String?; bits = bits or 2048 }
                else -> throw UnknownFieldException(i)
            }
        }
        composite.endStructure(descriptor)
        // Элементы 0..4 обязательны; отсутствующий source берёт значение по умолчанию.
        if ((bits and 31) != 31) throwMissingFieldException(bits, 31, descriptor)
        // Once the mask check passes, elements 0 to 3 were decoded, so the non-null assertions
        // hold. An absent isRead keeps its initial false, and the optional strings stay null.
        return AppNotification(id!!, type!!, title!!, body!!, timestamp, isRead, source ?: NotificationSource.LOCAL, summary, deeplink, ctaLabel, ctaUrl, ctaDeeplink)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: AppNotification) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.id)
        val childSerializers = AppNotification.childSerializers
        composite.encodeSerializableElement(descriptor, 1, childSerializers[1] as KSerializer<NotificationType>, value.type)
        composite.encodeStringElement(descriptor, 2, value.title)
        composite.encodeStringElement(descriptor, 3, value.body)
        composite.encodeLongElement(descriptor, 4, value.timestampEpochMillis)
        // When the format forces defaults, isRead is always written. Otherwise it is written only
        // when true, and decoding fills the absent value back in as false.
        val forceIsRead = composite.shouldEncodeElementDefault(descriptor, 5)
        val isRead = value.isRead
        if (forceIsRead || isRead != false) composite.encodeBooleanElement(descriptor, 5, isRead)
        val forceSource = composite.shouldEncodeElementDefault(descriptor, 6)
        val source = value.source
        // LOCAL is left out unless defaults are forced, which matches the LOCAL fallback used when
        // decoding.
        if (forceSource || source != NotificationSource.LOCAL) composite.encodeSerializableElement(descriptor, 6, childSerializers[6] as KSerializer<NotificationSource>, source)
        val forceSummary = composite.shouldEncodeElementDefault(descriptor, 7)
        val summary = value.summary
        // A null optional string is written only when the format forces defaults. Otherwise it is
        // omitted, and decoding leaves the field null.
        if (forceSummary || summary != null) composite.encodeNullableSerializableElement(descriptor, 7, String.serializer(), summary)
        val forceDeeplink = composite.shouldEncodeElementDefault(descriptor, 8)
        val deeplink = value.deeplink
        if (forceDeeplink || deeplink != null) composite.encodeNullableSerializableElement(descriptor, 8, String.serializer(), deeplink)
        val forceCtaLabel = composite.shouldEncodeElementDefault(descriptor, 9)
        val ctaLabel = value.ctaLabel
        if (forceCtaLabel || ctaLabel != null) composite.encodeNullableSerializableElement(descriptor, 9, String.serializer(), ctaLabel)
        val forceCtaUrl = composite.shouldEncodeElementDefault(descriptor, 10)
        val ctaUrl = value.ctaUrl
        if (forceCtaUrl || ctaUrl != null) composite.encodeNullableSerializableElement(descriptor, 10, String.serializer(), ctaUrl)
        val forceCtaDeeplink = composite.shouldEncodeElementDefault(descriptor, 11)
        val ctaDeeplink = value.ctaDeeplink
        if (forceCtaDeeplink || ctaDeeplink != null) composite.encodeNullableSerializableElement(descriptor, 11, String.serializer(), ctaDeeplink)
        composite.endStructure(descriptor)
    }

    /**
     * AppNotification has no type parameters, so there are no parameter serializers to return.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

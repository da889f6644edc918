/*
 * Converts an object with four optional keys, campaign_id, days, granted_at and expires_at, to and
 * from the value type. Three of them are nullable Strings and days is a nullable Int. serialize
 * writes each key only when it is non-null or when defaults are requested. deserialize accepts the
 * keys in any order, sets one mask bit per key, and leaves missing ones null.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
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

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object WelcomeGiftDtoSerializer : GeneratedSerializer<WelcomeGiftDto> {
    override val descriptor: SerialDescriptor
        get() = SerializerKey

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: WelcomeGiftDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // Non-null values are always written. A null one appears only if the encoder requests
        // defaults, for example Json with encodeDefaults turned on.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.campaignId != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.campaignId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.days != null) {
            // days is written as a number through Int.serializer(), unlike the three string
            // elements around it.
            output.encodeNullableSerializableElement(descriptor, 1, Int.serializer(), value.days)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.grantedAt != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.grantedAt)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.expiresAt != null) {
            output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.expiresAt)
        }
        output.endStructure(descriptor)
    }

    /**
     * The order must match the addElement calls: String, Int, String, String. The descriptor reads
     * its element descriptors from this array.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        Int.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
    )

    override fun deserialize(decoder: Decoder): WelcomeGiftDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var campaignId: String? = null
        var days: Int? = null
        var grantedAt: String? = null
        var expiresAt: String? = null
        var mask = 0
        var index = 1
        // The loop ends on -1. Bits go 0x1, 0x2, 0x4 and 0x8 for indices 0 to 3, so input with
        // campaign_id and expires_at gives 0x9.
        while (index != 0) {
            when (val item = input.decodeElementIndex(descriptor)) {
                -1 -> index = 0
                0 -> {
                    campaignId = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), campaignId)
                    mask = mask or 0x1
                }
                1 -> {
                    // A JSON number outside Int range, or one with a fraction, is rejected by the
                    // decoder before it reaches days.
                    days = input.decodeNullableSerializableElement(descriptor, 1, Int.serializer(), days)
                    mask = mask or 0x2
                }
                2 -> {
                    grantedAt = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), grantedAt)
                    mask = mask or 0x4
                }
                3 -> {
                    expiresAt = input.decodeNullableSerializableElement(descriptor, 3, String.serializer(), expiresAt)
                    mask = mask or 0x8
                }
                else -> throw UnknownFieldException(item)
            }
        }
        input.endStructure(descriptor)
        return WelcomeGiftDto(mask, days, campaignId, grantedAt, expiresAt)
    }

    /**
     * The count 4 equals the addElement calls. Every key is marked optional, so an empty object
     * decodes with all four properties null.
     */
    private val SerializerKey = PluginGeneratedSerialDescriptor(
        "com.elteto.core.network.WelcomeGiftDto",
        this,
        4,
    ).apply {
        addElement("campaign_id", true)
        addElement("days", true)
        addElement("granted_at", true)
        addElement("expires_at", true)
    }
}

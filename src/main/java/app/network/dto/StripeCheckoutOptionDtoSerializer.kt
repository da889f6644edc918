/*
 * Reads and writes StripeCheckoutOptionDto, a five-element structure in which every element is
 * optional and nullable. checkout_variant, currency and billing_interval are strings, unit_amount
 * is a Long and interval_count is an Int. Decoding takes the keys in any order, sets one bit per
 * key seen, and passes that mask with the five values to the DTO constructor without checking for
 * missing keys. Encoding writes each element only when it is non-null or when the encoder asks for
 * defaults.
 */
@file:OptIn(InternalSerializationApi::class)
// PluginGeneratedSerialDescriptor is published for the serialization plugin only.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.network.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object StripeCheckoutOptionDtoSerializer : GeneratedSerializer<StripeCheckoutOptionDto> {
    override val descriptor: SerialDescriptor

    init {
        // All five addElement calls pass true, which is why deserialize has no missing-field check
        // and an empty object decodes to mask 0 with every value null.
        val pluginClass = PluginGeneratedSerialDescriptor("com.elteto.core.network.StripeCheckoutOptionDto", this, 5)
        pluginClass.addElement("checkout_variant", true)
        pluginClass.addElement("unit_amount", true)
        pluginClass.addElement("currency", true)
        pluginClass.addElement("billing_interval", true)
        pluginClass.addElement("interval_count", true)
        descriptor = pluginClass
    }

    /**
     * Serializer order follows the element indices. Index 1 must stay Long and index 4 must stay
     * Int to match the decode and encode branches.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringNullable = String.serializer().nullable
        return arrayOf(stringNullable, Long.serializer().nullable, stringNullable, stringNullable, Int.serializer().nullable)
    }

    override fun deserialize(decoder: Decoder): StripeCheckoutOptionDto {
        val d = decoder.beginStructure(descriptor)
        // Bit n marks element n: an input carrying only unit_amount and currency gives 2 or 4,
        // that is 6.
        var bitMask = 0
        var checkoutVariant: String? = null
        var unitAmount: Long? = null
        var currency: String? = null
        var billingInterval: String? = null
        var intervalCount: Int? = null
        var finished = false
        while (!finished) {
            when (val index = d.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> finished = true
                0 -> {
                    // An explicit null still sets the bit, so the mask separates a key sent as
                    // null from one left out. A repeated key overwrites the value.
                    checkoutVariant = d.decodeNullableSerializableElement(descriptor, 0, String.serializer(), checkoutVariant)
                    bitMask = bitMask or 1
                }
                1 -> {
                    unitAmount = d.decodeNullableSerializableElement(descriptor, 1, Long.serializer(), unitAmount)
                    bitMask = bitMask or 2
                }
                2 -> {
                    currency = d.decodeNullableSerializableElement(descriptor, 2, String.serializer(), currency)
                    bitMask = bitMask or 4
                }
                3 -> {
                    billingInterval = d.decodeNullableSerializableElement(descriptor, 3, String.serializer(), billingInterval)
                    bitMask = bitMask or 8
                }
                4 -> {
                    intervalCount = d.decodeNullableSerializableElement(descriptor, 4, Int.serializer(), intervalCount)
                    bitMask = bitMask or 16
                }
                else -> throw UnknownFieldException(index)
            }
        }
        d.endStructure(descriptor)
        // The mask is the constructor's first argument, ahead of the values in index order.
        return StripeCheckoutOptionDto(bitMask, checkoutVariant, unitAmount, currency, billingInterval, intervalCount)
    }

    override fun serialize(encoder: Encoder, value: StripeCheckoutOptionDto) {
        val d = encoder.beginStructure(descriptor)
        val stringSerializer = String.serializer()
        // With default encoder settings, a DTO whose values are all null encodes as an empty
        // structure, and decoding that structure gives mask 0.
        if (d.shouldEncodeElementDefault(descriptor, 0) || value.checkoutVariant != null) {
            d.encodeNullableSerializableElement(descriptor, 0, stringSerializer, value.checkoutVariant)
        }
        if (d.shouldEncodeElementDefault(descriptor, 1) || value.unitAmount != null) {
            d.encodeNullableSerializableElement(descriptor, 1, Long.serializer(), value.unitAmount)
        }
        if (d.shouldEncodeElementDefault(descriptor, 2) || value.currency != null) {
            d.encodeNullableSerializableElement(descriptor, 2, stringSerializer, value.currency)
        }
        if (d.shouldEncodeElementDefault(descriptor, 3) || value.billingInterval != null) {
            d.encodeNullableSerializableElement(descriptor, 3, stringSerializer, value.billingInterval)
        }
        if (d.shouldEncodeElementDefault(descriptor, 4) || value.intervalCount != null) {
            d.encodeNullableSerializableElement(descriptor, 4, Int.serializer(), value.intervalCount)
        }
        d.endStructure(descriptor)
    }

    /**
     * There are no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

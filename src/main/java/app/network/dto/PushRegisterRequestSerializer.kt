/*
 * Maps PushRegisterRequest to nine snake_case keys and back. The descriptor fixes each key's
 * index, and childSerializers supplies a serializer per index. Deserialize and serialize both walk
 * those same indices. Decoding records which keys arrived in a bitmask and passes it, with the
 * values, to the PushRegisterRequest constructor; encoding writes every field in index order.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object PushRegisterRequestSerializer : GeneratedSerializer<PushRegisterRequest> {
    /**
     * Element order is the contract: index 0 is token through index 8 capabilities, and the decode
     * branches and encode calls all use these indices. The false flag marks each key as not
     * optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.elteto.core.network.PushRegisterRequest", this, 9).apply {
            addElement("token", false)
            addElement("platform", false)
            addElement("device_id", false)
            addElement("push_enabled", false)
            addElement("app_version", false)
            addElement("build", false)
            addElement("locale", false)
            addElement("authorization_status", false)
            addElement("capabilities", false)
        }

    /**
     * Returns one serializer per descriptor index, in the same order; index 3 is a Boolean and
     * index 5 an Int, while capabilities reuses the serializer PushRegisterRequest exposes at slot
     * 8.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val typeSerializers = PushRegisterRequest.typeSerializers
        return arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            BooleanSerializer,
            StringSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            typeSerializers[8],
        )
    }

    override fun deserialize(decoder: Decoder): PushRegisterRequest {
        val compositeDecoder = decoder.beginStructure(descriptor)
        val typeSerializers = PushRegisterRequest.typeSerializers
        var token: String? = null
        var platform: String? = null
        var deviceId: String? = null
        // Primitive fields start at false and 0 because they cannot be null; these values reach
        // the constructor when the key is absent, and the mask shows the gap.
        var pushEnabled = false
        var appVersion: String? = null
        var appBuild = 0
        var locale: String? = null
        var authorizationStatus: String? = null
        var capabilities: List<String>? = null
        var isDone = false
        // Bit i is set when element i is decoded: a payload with only token and platform gives
        // 0x01 or 0x02 = 0x03, and all nine keys give 0x1FF.
        var seenFields = 0

        while (!isDone) {
            // The decoder yields indices in whatever order the keys appear, so each branch stores
            // by index, not by position; DECODE_DONE ends the loop, and an index outside 0 to 8
            // throws UnknownFieldException.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> isDone = true
                0 -> {
                    token = compositeDecoder.decodeStringElement(descriptor, 0)
                    seenFields = seenFields or 0x01
                }
                1 -> {
                    platform = compositeDecoder.decodeStringElement(descriptor, 1)
                    seenFields = seenFields or 0x02
                }
                2 -> {
                    deviceId = compositeDecoder.decodeStringElement(descriptor, 2)
                    seenFields = seenFields or 0x04
                }
                3 -> {
                    pushEnabled = compositeDecoder.decodeBooleanElement(descriptor, 3)
                    seenFields = seenFields or 0x08
                }
                4 -> {
                    appVersion = compositeDecoder.decodeStringElement(descriptor, 4)
                    seenFields = seenFields or 0x10
                }
                5 -> {
                    appBuild = compositeDecoder.decodeIntElement(descriptor, 5)
                    seenFields = seenFields or 0x20
                }
                6 -> {
                    locale = compositeDecoder.decodeStringElement(descriptor, 6)
                    seenFields = seenFields or 0x40
                }
                7 -> {
                    authorizationStatus = compositeDecoder.decodeStringElement(descriptor, 7)
                    seenFields = seenFields or 0x80
                }
                8 -> {
                    // The earlier capabilities value is passed as the old value, so a repeated key
                    // is decoded with the previous list available to the serializer.
                    capabilities = compositeDecoder.decodeSerializableElement(
                        descriptor,
                        8,
                        typeSerializers[8],
                        capabilities,
                    )
                    seenFields = seenFields or 0x100
                }
                else -> throw UnknownFieldException(index)
            }
        }

        // endStructure must follow the loop so the decoder finishes the object before the
        // constructor runs.
        compositeDecoder.endStructure(descriptor)
        // The seen-fields mask lets the constructor report missing required fields.
        return PushRegisterRequest(
            seenFields,
            token,
            platform,
            deviceId,
            pushEnabled,
            appVersion,
            appBuild,
            locale,
            authorizationStatus,
            capabilities,
        )
    }

    /**
     * Writes all nine elements unconditionally and in index order, so the output always carries
     * every key the descriptor marks as required.
     */
    override fun serialize(encoder: Encoder, value: PushRegisterRequest) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        compositeEncoder.encodeStringElement(descriptor, 0, value.token)
        compositeEncoder.encodeStringElement(descriptor, 1, value.platform)
        compositeEncoder.encodeStringElement(descriptor, 2, value.deviceId)
        compositeEncoder.encodeBooleanElement(descriptor, 3, value.pushEnabled)
        compositeEncoder.encodeStringElement(descriptor, 4, value.appVersion)
        compositeEncoder.encodeIntElement(descriptor, 5, value.appBuild)
        compositeEncoder.encodeStringElement(descriptor, 6, value.locale)
        compositeEncoder.encodeStringElement(descriptor, 7, value.authorizationStatus)
        compositeEncoder.encodeSerializableElement(
            descriptor,
            8,
            PushRegisterRequest.typeSerializers[8],
            value.capabilities,
        )
        compositeEncoder.endStructure(descriptor)
    }

    /**
     * Returns no type-parameter serializers; every element's serializer comes from
     * childSerializers.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

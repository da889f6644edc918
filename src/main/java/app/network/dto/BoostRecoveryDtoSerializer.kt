/*
 * Converts BoostRecoveryDto to and from a flat structure of thirteen optional, nullable elements.
 * The descriptor fixes each element's name and index, and childSerializers, deserialize and
 * serialize all refer to elements by those same indices, so all four must stay in the same order.
 * Decoding takes elements in whatever order the decoder reports them and leaves absent ones null.
 * Encoding skips null fields unless the format asks for defaults, so a missing key and an explicit
 * null decode to the same value.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * The opt-in is required because GeneratedSerializer and PluginGeneratedSerialDescriptor are
 * marked as internal and experimental kotlinx.serialization API.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object BoostRecoveryDtoSerializer : GeneratedSerializer<BoostRecoveryDto> {
    /**
     * The serial name is the type identity that formats see. The third argument, 13, is the
     * element count and must equal the number of addElement calls below, or later indices would
     * fall outside the descriptor.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.example.core.network.BoostRecoveryDto", this, 13).apply {
            // The second argument, true, marks the element optional, so input may omit this key
            // without a missing-field error. Every element below is declared the same way.
            addElement("auth_id", true)
            addElement("product", true)
            addElement("environment", true)
            addElement("user_id", true)
            addElement("device_id", true)
            addElement("grant_id", true)
            addElement("lease_id", true)
            // Index 7 is the only Long element and index 8 the only one using
            // BoostProtocolRouteDtoSerializer. Index 11 is a list of BoostActivationServerDto, and
            // all other elements are strings.
            addElement("connection_generation", true)
            addElement("route", true)
            addElement("issued_at", true)
            addElement("expires_at", true)
            addElement("candidates", true)
            addElement("signature", true)
        }

    /**
     * Returns one serializer per descriptor element, in index order. Every entry is nullable to
     * match the nullable properties, and reordering this array without changing the descriptor
     * would pair elements with the wrong serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            Long.serializer().nullable,
            BoostProtocolRouteDtoSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
            kotlinx.serialization.builtins.ListSerializer(BoostActivationServerDto.serializer()).nullable,
            stringSerializer.nullable,
        )
    }

    /**
     * Reads element indices from the decoder until it reports DECODE_DONE, storing each value in a
     * local that starts as null. The DTO is built only after the whole structure has been read.
     */
    override fun deserialize(decoder: Decoder): BoostRecoveryDto {
        val composite = decoder.beginStructure(descriptor)
        val stringSerializer = String.serializer()
        var authId: String? = null
        var product: String? = null
        var environment: String? = null
        var userId: String? = null
        var deviceId: String? = null
        var grantId: String? = null
        var leaseId: String? = null
        var connectionGeneration: Long? = null
        var route: BoostProtocolRouteDto? = null
        var issuedAt: String? = null
        var expiresAt: String? = null
        var candidates: List<BoostActivationServerDto>? = null
        var signature: String? = null

        // Elements arrive in the order the decoder reports them, which for JSON is the input
        // order. For input {"lease_id":"x","connection_generation":3}, the loop sees 6 and then 7,
        // sets leaseId to "x" and connectionGeneration to 3, and the other eleven locals stay
        // null.
        loop@ while (true) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> authId = composite.decodeNullableSerializableElement(
                    descriptor,
                    0,
                    stringSerializer,
                    authId,
                )
                1 -> product = composite.decodeNullableSerializableElement(
                    descriptor,
                    1,
                    stringSerializer,
                    product,
                )
                2 -> environment = composite.decodeNullableSerializableElement(
                    descriptor,
                    2,
                    stringSerializer,
                    environment,
                )
                3 -> userId = composite.decodeNullableSerializableElement(
                    descriptor,
                    3,
                    stringSerializer,
                    userId,
                )
                4 -> deviceId = composite.decodeNullableSerializableElement(
                    descriptor,
                    4,
                    stringSerializer,
                    deviceId,
                )
                5 -> grantId = composite.decodeNullableSerializableElement(
                    descriptor,
                    5,
                    stringSerializer,
                    grantId,
                )
                6 -> leaseId = composite.decodeNullableSerializableElement(
                    descriptor,
                    6,
                    stringSerializer,
                    leaseId,
                )
                // decodeNullableSerializableElement handles an explicit null itself, so the plain
                // Long serializer is enough here, and a null in the input yields a null
                // connectionGeneration.
                7 -> connectionGeneration = composite.decodeNullableSerializableElement(
                    descriptor,
                    7,
                    Long.serializer(),
                    connectionGeneration,
                )
                8 -> route = composite.decodeNullableSerializableElement(
                    descriptor,
                    8,
                    BoostProtocolRouteDtoSerializer,
                    route,
                )
                9 -> issuedAt = composite.decodeNullableSerializableElement(
                    descriptor,
                    9,
                    stringSerializer,
                    issuedAt,
                )
                10 -> expiresAt = composite.decodeNullableSerializableElement(
                    descriptor,
                    10,
                    stringSerializer,
                    expiresAt,
                )
                // An empty array gives an empty list, which differs from an absent key. An absent
                // key leaves candidates null.
                11 -> candidates = composite.decodeNullableSerializableElement(
                    descriptor,
                    11,
                    kotlinx.serialization.builtins.ListSerializer(BoostActivationServerDto.serializer()),
                    candidates,
                )
                12 -> signature = composite.decodeNullableSerializableElement(
                    descriptor,
                    12,
                    stringSerializer,
                    signature,
                )
                else -> throw SerializationException("Unknown index $index")
            }
        }

        // This call must come after DECODE_DONE so the decoder can finish reading the structure.
        // Returning before it would leave the decoder partway through the object.
        composite.endStructure(descriptor)

        // Every field is passed by name, so the constructor's parameter order does not need to
        // match the element indices.
        return BoostRecoveryDto(
            authId = authId,
            product = product,
            environment = environment,
            userId = userId,
            deviceId = deviceId,
            grantId = grantId,
            leaseId = leaseId,
            connectionGeneration = connectionGeneration,
            route = route,
            issuedAt = issuedAt,
            expiresAt = expiresAt,
            candidates = candidates,
            signature = signature,
        )
    }

    /**
     * Writes elements in index order. Each element is written only when its value is non-null or
     * when shouldEncodeElementDefault asks for it. With a format that does not encode defaults, a
     * value holding only grantId produces only the grant_id key.
     */
    override fun serialize(encoder: Encoder, value: BoostRecoveryDto) {
        val composite = encoder.beginStructure(descriptor)
        val stringSerializer = String.serializer()

        // When the format encodes defaults, shouldEncodeElementDefault is true, so a null authId
        // is written as an explicit null instead of being dropped.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.authId != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                0,
                stringSerializer,
                value.authId,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.product != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                1,
                stringSerializer,
                value.product,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.environment != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                2,
                stringSerializer,
                value.environment,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.userId != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                3,
                stringSerializer,
                value.userId,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.deviceId != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                4,
                stringSerializer,
                value.deviceId,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.grantId != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                5,
                stringSerializer,
                value.grantId,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 6) || value.leaseId != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                6,
                stringSerializer,
                value.leaseId,
            )
        }
        // A connectionGeneration of 0 is not null, so it is still written. Only null values are
        // skipped.
        if (composite.shouldEncodeElementDefault(descriptor, 7) || value.connectionGeneration != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                7,
                Long.serializer(),
                value.connectionGeneration,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 8) || value.route != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                8,
                BoostProtocolRouteDtoSerializer,
                value.route,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 9) || value.issuedAt != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                9,
                stringSerializer,
                value.issuedAt,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 10) || value.expiresAt != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                10,
                stringSerializer,
                value.expiresAt,
            )
        }
        // An empty candidates list is not null, so it is written as an empty array.
        if (composite.shouldEncodeElementDefault(descriptor, 11) || value.candidates != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                11,
                kotlinx.serialization.builtins.ListSerializer(BoostActivationServerDto.serializer()),
                value.candidates,
            )
        }
        if (composite.shouldEncodeElementDefault(descriptor, 12) || value.signature != null) {
            composite.encodeNullableSerializableElement(
                descriptor,
                12,
                stringSerializer,
                value.signature,
            )
        }

        // This call closes the structure opened at the start of serialize and must follow the last
        // element write.
        composite.endStructure(descriptor)
    }
}

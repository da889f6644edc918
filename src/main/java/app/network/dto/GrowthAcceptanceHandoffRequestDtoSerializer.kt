/*
 * Converts GrowthAcceptanceHandoffRequestDto to and from seven required snake_case string
 * elements, from run_id to executor_version. Decoding accepts the elements in any order and keeps
 * the last value of a repeated key. It fails on an unknown index or on any absent element.
 * Encoding writes all seven in index order. The descriptor's element list, the when branches, the
 * constructor arguments and the encode calls all share one index numbering.
 */
package app.network.dto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object GrowthAcceptanceHandoffRequestDtoSerializer : GeneratedSerializer<GrowthAcceptanceHandoffRequestDto> {
    /**
     * There are seven elements, each flagged false, so none is optional. Adding a field means
     * raising this count and adding a matching element, child serializer, branch and encode call.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.elteto.core.network.GrowthAcceptanceHandoffRequestDto",
        this,
        7,
    ).apply {
        addElement("run_id", false)
        addElement("platform", false)
        addElement("request_id", false)
        addElement("public_key_pem", false)
        addElement("client_nonce", false)
        addElement("client_build_sha", false)
        addElement("executor_version", false)
    }

    /**
     * One String serializer per element, in descriptor order.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(), String.serializer(), String.serializer(), String.serializer(),
        String.serializer(), String.serializer(), String.serializer(),
    )

    override fun deserialize(decoder: Decoder): GrowthAcceptanceHandoffRequestDto {
        val dec = decoder.beginStructure(descriptor)
        var runId: String? = null
        var platform: String? = null
        var requestId: String? = null
        var publicKeyPem: String? = null
        var clientNonce: String? = null
        var clientBuildSha: String? = null
        var executorVersion: String? = null
        // Each branch stores its element in a nullable local. A null afterwards means the key
        // never appeared in the input.
        loop@ while (true) {
            when (val index = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> runId = dec.decodeStringElement(descriptor, 0)
                1 -> platform = dec.decodeStringElement(descriptor, 1)
                2 -> requestId = dec.decodeStringElement(descriptor, 2)
                3 -> publicKeyPem = dec.decodeStringElement(descriptor, 3)
                4 -> clientNonce = dec.decodeStringElement(descriptor, 4)
                5 -> clientBuildSha = dec.decodeStringElement(descriptor, 5)
                6 -> executorVersion = dec.decodeStringElement(descriptor, 6)
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        // Missing fields are checked in argument order, so if run_id and client_nonce are both
        // absent, the exception names run_id. The arguments are positional, so their order must
        // stay aligned with the data class's parameter order.
        return GrowthAcceptanceHandoffRequestDto(
            runId ?: throw MissingFieldException("run_id", descriptor.serialName),
            platform ?: throw MissingFieldException("platform", descriptor.serialName),
            requestId ?: throw MissingFieldException("request_id", descriptor.serialName),
            publicKeyPem ?: throw MissingFieldException("public_key_pem", descriptor.serialName),
            clientNonce ?: throw MissingFieldException("client_nonce", descriptor.serialName),
            clientBuildSha ?: throw MissingFieldException("client_build_sha", descriptor.serialName),
            executorVersion ?: throw MissingFieldException("executor_version", descriptor.serialName),
        )
    }

    override fun serialize(encoder: Encoder, value: GrowthAcceptanceHandoffRequestDto) {
        val enc = encoder.beginStructure(descriptor)
        // Values are written by index only, and the key text comes from the descriptor; for
        // example, index 3 appears as "public_key_pem".
        enc.encodeStringElement(descriptor, 0, value.runId)
        enc.encodeStringElement(descriptor, 1, value.platform)
        enc.encodeStringElement(descriptor, 2, value.requestId)
        enc.encodeStringElement(descriptor, 3, value.publicKeyPem)
        enc.encodeStringElement(descriptor, 4, value.clientNonce)
        enc.encodeStringElement(descriptor, 5, value.clientBuildSha)
        enc.encodeStringElement(descriptor, 6, value.executorVersion)
        enc.endStructure(descriptor)
    }

    /**
     * The type has no type parameters, so there are no serializers to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

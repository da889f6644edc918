/*
 * Converts an object with the optional string keys run_id, pool_state and expires_at to and from
 * the value type. The indices 0 to 2 tie together the descriptor, childSerializers and both the
 * encode and decode paths. Each element is read and written as a nullable String, and a key
 * missing from the input leaves its property null. The result is built with named arguments, so
 * constructor parameter order does not matter here.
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
object GrowthAcceptancePoolDtoSerializer : GeneratedSerializer<GrowthAcceptancePoolDto> {
    override val descriptor: SerialDescriptor
        get() = SerializerKey

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: GrowthAcceptancePoolDto) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // When the format does not request defaults, which is the Json default, a null element is
        // left out. For example, a value with only runId set writes just run_id.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.runId != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.runId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.poolState != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.poolState)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.expiresAt != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.expiresAt)
        }
        output.endStructure(descriptor)
    }

    /**
     * These are three nullable String serializers in index order. The descriptor reads its element
     * descriptors from here, so the order must match the addElement sequence below.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
        String.serializer().nullable,
        String.serializer().nullable,
    )

    override fun deserialize(decoder: Decoder): GrowthAcceptancePoolDto {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var runId: String? = null
        var poolState: String? = null
        var expiresAt: String? = null
        var mask = 0
        var index = 1
        // Keys may arrive in any order. The loop stops when decodeElementIndex returns -1, and an
        // index above 2 throws UnknownFieldException.
        while (index != 0) {
            when (val item = input.decodeElementIndex(descriptor)) {
                -1 -> index = 0
                0 -> {
                    // The value decoded so far is passed in as previousValue. An explicit JSON
                    // null for run_id yields null, just as a missing key does.
                    runId = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), runId)
                    mask = mask or 0x1
                }
                1 -> {
                    poolState = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), poolState)
                    mask = mask or 0x2
                }
                2 -> {
                    expiresAt = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), expiresAt)
                    mask = mask or 0x4
                }
                else -> throw UnknownFieldException(item)
            }
        }
        input.endStructure(descriptor)
        // Named: the elements by property name.
        return GrowthAcceptancePoolDto(runId = runId, poolState = poolState, expiresAt = expiresAt)
    }

    /**
     * The count 3 equals the addElement calls. Every element is marked optional, so an empty
     * object decodes with all three properties null.
     */
    private val SerializerKey = PluginGeneratedSerialDescriptor(
        "com.elteto.core.network.GrowthAcceptancePoolDto",
        this,
        3,
    ).apply {
        addElement("run_id", true)
        addElement("pool_state", true)
        addElement("expires_at", true)
    }
}

/*
 * Converts BoostSnapshotDto to and from a structured format through the kotlinx.serialization
 * encoder and decoder. The descriptor built in init names fifteen keys, all optional, and its
 * element order fixes the indices shared by childSerializers, deserialize and serialize, so the
 * three must change together. Decoding accepts keys in any order and stores each one into its own
 * slot, and every slot starts at null. Encoding writes keys in index order and leaves out a null
 * unless the format asks for default values. The list-typed elements at indices 9, 13 and 14 take
 * their serializers from BoostSnapshotDto.serializers.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object BoostSnapshotDtoSerializer : kotlinx.serialization.internal.GeneratedSerializer<BoostSnapshotDto> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor
    init {
        // Fifteen matches the addElement calls below and fixes the valid index range at 0 to 14,
        // which deserialize relies on.
        val serialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.elteto.core.network.BoostSnapshotDto", this, 15)
        // The second argument true marks the key optional in the descriptor; formats consult this
        // flag when a key is absent from the input.
        serialDescriptor.addElement("policy_version", true)
        serialDescriptor.addElement("server_time", true)
        serialDescriptor.addElement("enabled", true)
        serialDescriptor.addElement("ads_enabled", true)
        serialDescriptor.addElement("period", true)
        serialDescriptor.addElement("paid_active", true)
        serialDescriptor.addElement("first_experience", true)
        serialDescriptor.addElement("ad", true)
        serialDescriptor.addElement("current", true)
        serialDescriptor.addElement("queued", true)
        serialDescriptor.addElement("pending_ad_session", true)
        serialDescriptor.addElement("lease", true)
        serialDescriptor.addElement("prompts", true)
        serialDescriptor.addElement("protocol_matrix", true)
        serialDescriptor.addElement("allowed_node_ids", true)
        descriptor = serialDescriptor
    }
    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        // Only entries 9, 13 and 14 of this array are read, and they are the list-typed elements.
        // The cast to KSerializer<Any> gives .nullable the non-null type argument it requires.
        val serializers = BoostSnapshotDto.serializers
        // The order must match the descriptor, so position i serves key i: position 4 is period
        // and position 8 is current.
        val elementSerializers = arrayOf<KSerializer<*>>(
            String.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer().nullable,
            Boolean.serializer().nullable,
            BoostPeriodDtoSerializer.nullable,
            Boolean.serializer().nullable,
            BoostFirstExperienceDtoSerializer.nullable,
            BoostAdDtoSerializer.nullable,
            BoostGrantDtoSerializer.nullable,
            (serializers[9] as KSerializer<Any>).nullable,
            BoostAdSessionDtoSerializer.nullable,
            BoostLeaseDtoSerializer.nullable,
            BoostPromptsDtoSerializer.nullable,
            (serializers[13] as KSerializer<Any>).nullable,
            (serializers[14] as KSerializer<Any>).nullable
        )
        return elementSerializers
    }
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): BoostSnapshotDto {
        // beginStructure opens the object, and the endStructure call after the loop is its
        // counterpart.
        val composite = decoder.beginStructure(descriptor)
        val serializers = BoostSnapshotDto.serializers
        var seen = 0
        // Every slot starts at null, so a key missing from the input reaches the constructor as
        // null.
        var policyVersion: String? = null
        var serverTime: String? = null
        var enabled: Boolean? = null
        var adsEnabled: Boolean? = null
        var period: BoostPeriodDto? = null
        var paidActive: Boolean? = null
        var firstExperience: BoostFirstExperienceDto? = null
        var ad: BoostAdDto? = null
        var current: BoostGrantDto? = null
        var queued: List<*>? = null
        var pendingAdSession: BoostAdSessionDto? = null
        var lease: BoostLeaseDto? = null
        var prompts: BoostPromptsDto? = null
        var protocolMatrix: List<*>? = null
        var allowedNodeIds: List<*>? = null
        var reading = true
        while (reading) {
            // Returns the index of the next key in input order, which need not be descriptor
            // order, or -1 once the object is exhausted. Any other index ends decoding with
            // UnknownFieldException.
            val index = composite.decodeElementIndex(descriptor)
            when (index) {
                -1 -> reading = false
                0 -> {
                    // The slot's current value is passed as previousValue, so if the same key
                    // appears twice the decoder can merge it or replace it.
                    policyVersion = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), policyVersion)
                    seen = seen or 1
                }
                1 -> {
                    serverTime = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), serverTime)
                    seen = seen or 2
                }
                2 -> {
                    enabled = composite.decodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), enabled)
                    seen = seen or 4
                }
                3 -> {
                    adsEnabled = composite.decodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), adsEnabled)
                    seen = seen or 8
                }
                4 -> {
                    period = composite.decodeNullableSerializableElement(descriptor, 4, BoostPeriodDtoSerializer, period)
                    seen = seen or 16
                }
                5 -> {
                    paidActive = composite.decodeNullableSerializableElement(descriptor, 5, Boolean.serializer(), paidActive)
                    seen = seen or 32
                }
                6 -> {
                    firstExperience = composite.decodeNullableSerializableElement(descriptor, 6, BoostFirstExperienceDtoSerializer, firstExperience)
                    seen = seen or 64
                }
                7 -> {
                    ad = composite.decodeNullableSerializableElement(descriptor, 7, BoostAdDtoSerializer, ad)
                    seen = seen or 128
                }
                8 -> {
                    current = composite.decodeNullableSerializableElement(descriptor, 8, BoostGrantDtoSerializer, current)
                    seen = seen or 256
                }
                9 -> {
                    // The list serializer yields an untyped value that is cast back to List<*>?.
                    // Element types are erased, so the cast only checks that the result is a list
                    // or null.
                    queued = composite.decodeNullableSerializableElement(descriptor, 9, serializers[9], queued) as List<*>?
                    seen = seen or 512
                }
                10 -> {
                    pendingAdSession = composite.decodeNullableSerializableElement(descriptor, 10, BoostAdSessionDtoSerializer, pendingAdSession)
                    seen = seen or 1024
                }
                11 -> {
                    lease = composite.decodeNullableSerializableElement(descriptor, 11, BoostLeaseDtoSerializer, lease)
                    seen = seen or 2048
                }
                12 -> {
                    prompts = composite.decodeNullableSerializableElement(descriptor, 12, BoostPromptsDtoSerializer, prompts)
                    seen = seen or 4096
                }
                13 -> {
                    protocolMatrix = composite.decodeNullableSerializableElement(descriptor, 13, serializers[13], protocolMatrix) as List<*>?
                    seen = seen or 8192
                }
                14 -> {
                    allowedNodeIds = composite.decodeNullableSerializableElement(descriptor, 14, serializers[14], allowedNodeIds) as List<*>?
                    seen = seen or 16384
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // This runs only after the loop has seen -1. The List<Nothing>? casts in the constructor
        // call only satisfy the parameter types and check no elements at run time, because of
        // erasure.
        composite.endStructure(descriptor)
        // The values go in element-index order, matching the constructor's parameters.
        return BoostSnapshotDto(policyVersion, serverTime, enabled, adsEnabled, period, paidActive, firstExperience, ad, current, queued as List<Nothing>?, pendingAdSession, lease, prompts, protocolMatrix as List<Nothing>?, allowedNodeIds as List<Nothing>?)
    }
    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: BoostSnapshotDto) {
        // Each property is read into a local once and then written only if it is non-null or if
        // shouldEncodeElementDefault reports that the format wants default values written.
        val composite = encoder.beginStructure(descriptor)
        val policyVersion = value.policyVersion
        // Null is treated as this element's default. With encodeDefaults off, a null policyVersion
        // leaves out policy_version entirely, while any non-null string writes it.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || policyVersion != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), policyVersion)
        }
        val serverTime = value.serverTime
        if (composite.shouldEncodeElementDefault(descriptor, 1) || serverTime != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), serverTime)
        }
        val enabled = value.enabled
        if (composite.shouldEncodeElementDefault(descriptor, 2) || enabled != null) {
            composite.encodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), enabled)
        }
        val adsEnabled = value.adsEnabled
        if (composite.shouldEncodeElementDefault(descriptor, 3) || adsEnabled != null) {
            composite.encodeNullableSerializableElement(descriptor, 3, Boolean.serializer(), adsEnabled)
        }
        val period = value.period
        if (composite.shouldEncodeElementDefault(descriptor, 4) || period != null) {
            composite.encodeNullableSerializableElement(descriptor, 4, BoostPeriodDtoSerializer, period)
        }
        val paidActive = value.paidActive
        if (composite.shouldEncodeElementDefault(descriptor, 5) || paidActive != null) {
            composite.encodeNullableSerializableElement(descriptor, 5, Boolean.serializer(), paidActive)
        }
        val firstExperience = value.firstExperience
        if (composite.shouldEncodeElementDefault(descriptor, 6) || firstExperience != null) {
            composite.encodeNullableSerializableElement(descriptor, 6, BoostFirstExperienceDtoSerializer, firstExperience)
        }
        val ad = value.ad
        if (composite.shouldEncodeElementDefault(descriptor, 7) || ad != null) {
            composite.encodeNullableSerializableElement(descriptor, 7, BoostAdDtoSerializer, ad)
        }
        val current = value.current
        if (composite.shouldEncodeElementDefault(descriptor, 8) || current != null) {
            composite.encodeNullableSerializableElement(descriptor, 8, BoostGrantDtoSerializer, current)
        }
        // This is the same array used in childSerializers. Entries 9, 13 and 14 are cast to
        // KSerializer<Any> so that the nullable list values can be passed in.
        val serializers = BoostSnapshotDto.serializers
        val queued = value.queued
        if (composite.shouldEncodeElementDefault(descriptor, 9) || queued != null) {
            composite.encodeNullableSerializableElement(descriptor, 9, serializers[9] as KSerializer<Any>, queued)
        }
        val pendingAdSession = value.pendingAdSession
        if (composite.shouldEncodeElementDefault(descriptor, 10) || pendingAdSession != null) {
            composite.encodeNullableSerializableElement(descriptor, 10, BoostAdSessionDtoSerializer, pendingAdSession)
        }
        val lease = value.lease
        if (composite.shouldEncodeElementDefault(descriptor, 11) || lease != null) {
            composite.encodeNullableSerializableElement(descriptor, 11, BoostLeaseDtoSerializer, lease)
        }
        val prompts = value.prompts
        if (composite.shouldEncodeElementDefault(descriptor, 12) || prompts != null) {
            composite.encodeNullableSerializableElement(descriptor, 12, BoostPromptsDtoSerializer, prompts)
        }
        val protocolMatrix = value.protocolMatrix
        if (composite.shouldEncodeElementDefault(descriptor, 13) || protocolMatrix != null) {
            composite.encodeNullableSerializableElement(descriptor, 13, serializers[13] as KSerializer<Any>, protocolMatrix)
        }
        val allowedNodeIds = value.allowedNodeIds
        if (composite.shouldEncodeElementDefault(descriptor, 14) || allowedNodeIds != null) {
            composite.encodeNullableSerializableElement(descriptor, 14, serializers[14] as KSerializer<Any>, allowedNodeIds)
        }
        // If every property is null and defaults are not encoded, none of the fifteen writes
        // happen and the output is an empty object.
        composite.endStructure(descriptor)
    }
    override fun typeParametersSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        // The inherited library default, an empty array, is kept, so no type-argument serializers
        // are supplied.
        return super.typeParametersSerializers()
    }
}

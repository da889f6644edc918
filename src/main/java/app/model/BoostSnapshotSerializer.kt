/*
 * Converts BoostSnapshot to and from kotlinx.serialization formats as a fifteen-element structure
 * in which every element is optional. deserialize starts each property at a fallback value,
 * overwrites it for each element the format reports, and then builds the snapshot, substituting a
 * default object or an empty list for non-null properties that never appeared. serialize mirrors
 * this: an element is written only when it differs from that same fallback, or when the format
 * asks for defaults, so an omitted value decodes back to what was held. Nested types go through
 * their own serializers, and the three list elements use BoostSnapshot.serializers at indices 9,
 * 13 and 14.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

@OptIn(InternalSerializationApi::class)
object BoostSnapshotSerializer : GeneratedSerializer<BoostSnapshot> {
    /**
     * Every element is registered as optional, so an empty structure decodes to a snapshot built
     * entirely from fallbacks, and no missing-field check follows the decode loop.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.model.BoostSnapshot", BoostSnapshotSerializer, 15).also { pluginClassDesc ->
                pluginClassDesc.addElement("policyVersion", true)
                pluginClassDesc.addElement("serverTimeMillis", true)
                pluginClassDesc.addElement("enabled", true)
                pluginClassDesc.addElement("adsEnabled", true)
                pluginClassDesc.addElement("period", true)
                pluginClassDesc.addElement("paidActive", true)
                pluginClassDesc.addElement("firstExperience", true)
                pluginClassDesc.addElement("ad", true)
                pluginClassDesc.addElement("current", true)
                pluginClassDesc.addElement("queued", true)
                pluginClassDesc.addElement("pendingAdSession", true)
                pluginClassDesc.addElement("lease", true)
                pluginClassDesc.addElement("prompts", true)
                pluginClassDesc.addElement("protocolMatrix", true)
                pluginClassDesc.addElement("allowedNodeIds", true)
            }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entries must line up with the descriptor indices. Indices 2, 3 and 5 use plain Boolean
        // serializers and 6 and 7 use non-null ones, matching the non-nullable properties. Indices
        // 9, 13 and 14 come from BoostSnapshot.serializers and are later cast to their list types
        // without a runtime check.
        return arrayOf(
            String.serializer().nullable,
            Long.serializer().nullable,
            Boolean.serializer(),
            Boolean.serializer(),
            BoostPeriodSerializer.nullable,
            Boolean.serializer(),
            BoostFirstExperienceSerializer,
            BoostAdStateSerializer,
            BoostGrantSerializer.nullable,
            BoostSnapshot.serializers[9],
            BoostAdSessionSerializer.nullable,
            BoostLeaseSerializer.nullable,
            BoostPromptsSerializer.nullable,
            BoostSnapshot.serializers[13],
            BoostSnapshot.serializers[14],
        )
    }

    override fun deserialize(decoder: Decoder): BoostSnapshot {
        val descriptor = descriptor
        var policyVersion = null as String?
        var serverTimeMillis = null as Long?
        var enabled = false
        var adsEnabled = false
        var period = null as BoostPeriod?
        var paidActive = false
        // Null here only marks "not yet read". firstExperience and ad are non-null in
        // BoostSnapshot and are replaced by defaults after the loop if still null.
        var firstExperience = null as BoostFirstExperience?
        var ad = null as BoostAdState?
        var current = null as BoostGrant?
        var queued = null as List<BoostGrant>?
        var pendingAdSession = null as BoostAdSession?
        var lease = null as BoostLease?
        var prompts = null as BoostPrompts?
        var protocolMatrix = null as List<BoostProtocolRoute>?
        var allowedNodeIds = null as List<String>?
        // Bit set of the element indices that were read from the input
        var seen1 = 0
                var index = 0
                val composite = decoder.beginStructure(descriptor)
                var shouldContinue = true
                // Elements arrive in whatever order the format reports them. Each index selects
                // the matching local, an index beyond 14 raises UnknownFieldException, and
                // DECODE_DONE ends the loop.
                while (shouldContinue) {
                    index = composite.decodeElementIndex(descriptor)
                    when (index) {
                        CompositeDecoder.DECODE_DONE -> shouldContinue = false
                        0 -> {
                            policyVersion = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), policyVersion)
                            // Each index i sets bit 1 shl i in seen1. The zero shifts in the
                            // following cases do not change the value, so index 9 sets 0x200 and
                            // index 14 sets 0x4000.
                            seen1 = seen1 or 0x1;
                        }
                        1 -> {
                            serverTimeMillis = composite.decodeNullableSerializableElement(descriptor, 1, Long.serializer(), serverTimeMillis)
                            seen1 = seen1 ushr 0 shl 0 or 0x2;
                        }
                        2 -> {
                            enabled = composite.decodeBooleanElement(descriptor, 2)
                            seen1 = seen1 ushr 0 shl 0 or 0x4;
                        }
                        3 -> {
                            adsEnabled = composite.decodeBooleanElement(descriptor, 3)
                            seen1 = seen1 ushr 0 shl 0 or 0x8;
                        }
                        4 -> {
                            period = composite.decodeNullableSerializableElement(descriptor, 4, BoostPeriodSerializer, period)
                            seen1 = seen1 ushr 0 shl 0 or 0x10;
                        }
                        5 -> {
                            paidActive = composite.decodeBooleanElement(descriptor, 5)
                            seen1 = seen1 ushr 0 shl 0 or 0x20;
                        }
                        6 -> {
                            // This element is non-null; the possibly null previous value is passed
                            // only because nothing may have been read yet.
                            firstExperience = composite.decodeSerializableElement(descriptor, 6, BoostFirstExperienceSerializer, firstExperience)
                            seen1 = seen1 ushr 0 shl 0 or 0x40;
                        }
                        7 -> {
                            ad = composite.decodeSerializableElement(descriptor, 7, BoostAdStateSerializer, ad)
                            seen1 = seen1 ushr 0 shl 0 or 0x80;
                        }
                        8 -> {
                            current = composite.decodeNullableSerializableElement(descriptor, 8, BoostGrantSerializer, current)
                            seen1 = seen1 ushr 0 shl 0 or 0x100;
                        }
                        9 -> {
                            // The cast to KSerializer<List<BoostGrant>> is unchecked, so the entry
                            // at index 9 of BoostSnapshot.serializers must actually handle a
                            // List<BoostGrant>.
                            queued = composite.decodeSerializableElement(descriptor, 9, BoostSnapshot.serializers[9] as KSerializer< List<BoostGrant>>, queued)
                            seen1 = seen1 ushr 0 shl 0 or 0x200;
                        }
                        10 -> {
                            pendingAdSession = composite.decodeNullableSerializableElement(descriptor, 10, BoostAdSessionSerializer, pendingAdSession)
                            seen1 = seen1 ushr 0 shl 0 or 0x400;
                        }
                        11 -> {
                            lease = composite.decodeNullableSerializableElement(descriptor, 11, BoostLeaseSerializer, lease)
                            seen1 = seen1 ushr 0 shl 0 or 0x800;
                        }
                        12 -> {
                            prompts = composite.decodeNullableSerializableElement(descriptor, 12, BoostPromptsSerializer, prompts)
                            seen1 = seen1 ushr 0 shl 0 or 0x1000;
                        }
                        13 -> {
                            protocolMatrix = composite.decodeSerializableElement(descriptor, 13, BoostSnapshot.serializers[13] as KSerializer< List<BoostProtocolRoute>>, protocolMatrix)
                            seen1 = seen1 ushr 0 shl 0 or 0x2000;
                        }
                        14 -> {
                            allowedNodeIds = composite.decodeSerializableElement(descriptor, 14, BoostSnapshot.serializers[14] as KSerializer< List<String>>, allowedNodeIds)
                            seen1 = seen1 ushr 0 shl 0 or 0x4000;
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }
                composite.endStructure(descriptor)
                // Non-null properties that never appeared get fallbacks: a missing firstExperience
                // becomes BoostFirstExperience(), a missing ad becomes BoostAdState(), and missing
                // lists become empty. Nullable properties simply stay null.
                return BoostSnapshot(
            policyVersion = policyVersion,
            serverTimeMillis = serverTimeMillis,
            enabled = enabled,
            adsEnabled = adsEnabled,
            period = period,
            paidActive = paidActive,
            firstExperience = firstExperience ?: BoostFirstExperience(),
            ad = ad ?: BoostAdState(),
            current = current,
            queued = queued ?: emptyList(),
            pendingAdSession = pendingAdSession,
            lease = lease,
            prompts = prompts,
            protocolMatrix = protocolMatrix ?: emptyList(),
            allowedNodeIds = allowedNodeIds ?: emptyList(),
        )
    }

    override fun serialize(encoder: Encoder, value: BoostSnapshot) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        // Each optional element is written only when shouldEncodeElementDefault returns true or
        // the value differs from its decode fallback. For example, with policyVersion = null the
        // element is omitted, and decoding then restores null.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.policyVersion != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.policyVersion)
        }

        if (output.shouldEncodeElementDefault(descriptor, 1) || value.serverTimeMillis != null) {
            output.encodeNullableSerializableElement(descriptor, 1, Long.serializer(), value.serverTimeMillis)
        }

        // A false flag is omitted under the same rule and only true is written by default; a
        // missing flag decodes back to false.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.enabled) {
            output.encodeBooleanElement(descriptor, 2, value.enabled)
        }

        if (output.shouldEncodeElementDefault(descriptor, 3) || value.adsEnabled) {
            output.encodeBooleanElement(descriptor, 3, value.adsEnabled)
        }

        if (output.shouldEncodeElementDefault(descriptor, 4) || value.period != null) {
            output.encodeNullableSerializableElement(descriptor, 4, BoostPeriodSerializer, value.period)
        }

        if (output.shouldEncodeElementDefault(descriptor, 5) || value.paidActive) {
            output.encodeBooleanElement(descriptor, 5, value.paidActive)
        }

        // Skipping relies on equals against a newly built BoostFirstExperience(). A value equal to
        // it is omitted, and deserialize recreates it with the same constructor call.
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.firstExperience != BoostFirstExperience()) {
            output.encodeSerializableElement(descriptor, 6, BoostFirstExperienceSerializer, value.firstExperience)
        }

        // Same rule for ad, compared with a fresh BoostAdState() and restored by the same
        // constructor when absent.
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.ad != BoostAdState()) {
            output.encodeSerializableElement(descriptor, 7, BoostAdStateSerializer, value.ad)
        }

        if (output.shouldEncodeElementDefault(descriptor, 8) || value.current != null) {
            output.encodeNullableSerializableElement(descriptor, 8, BoostGrantSerializer, value.current)
        }

        // List equality compares contents, so any empty queued list counts as the default and is
        // omitted, while a list holding one grant is written through serializers[9].
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.queued != emptyList< BoostGrant>()) {
            output.encodeSerializableElement(descriptor, 9, BoostSnapshot.serializers[9] as KSerializer< List<BoostGrant>>, value.queued)
        }

        if (output.shouldEncodeElementDefault(descriptor, 10) || value.pendingAdSession != null) {
            output.encodeNullableSerializableElement(descriptor, 10, BoostAdSessionSerializer, value.pendingAdSession)
        }

        if (output.shouldEncodeElementDefault(descriptor, 11) || value.lease != null) {
            output.encodeNullableSerializableElement(descriptor, 11, BoostLeaseSerializer, value.lease)
        }

        if (output.shouldEncodeElementDefault(descriptor, 12) || value.prompts != null) {
            output.encodeNullableSerializableElement(descriptor, 12, BoostPromptsSerializer, value.prompts)
        }

        // Same content comparison for protocolMatrix and, below, allowedNodeIds; both are restored
        // as empty lists when absent.
        if (output.shouldEncodeElementDefault(descriptor, 13) || value.protocolMatrix != emptyList< BoostProtocolRoute>()) {
            output.encodeSerializableElement(descriptor, 13, BoostSnapshot.serializers[13] as KSerializer< List<BoostProtocolRoute>>, value.protocolMatrix)
        }

        if (output.shouldEncodeElementDefault(descriptor, 14) || value.allowedNodeIds != emptyList<String>()) {
            output.encodeSerializableElement(descriptor, 14, BoostSnapshot.serializers[14] as KSerializer< List<String>>, value.allowedNodeIds)
        }

        // Closes the structure opened by beginStructure; every element write must happen between
        // the two calls.
        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        // BoostSnapshot is not generic, so the array is empty.
        return emptyArray()
    }
}

/*
 * Converts PersistedVpnSession to and from any kotlinx.serialization format by hand, one element
 * at a time, against a twenty-element class descriptor. The descriptor, childSerializers,
 * deserialize and serialize all use the same index order, so an element's position is its
 * identity: index 0 is serverId, 3 is config and 19 is freeShared. Adding or moving an element
 * therefore means changing all four together. Deserialize accepts elements in any order, records
 * each one it sees in a bitmask and takes the rest from defaults. Serialize always writes the four
 * required elements, and writes the sixteen optional ones only when they differ from those same
 * defaults or the encoder asks for defaults.
 */
package app.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * The opt-in is needed because GeneratedSerializer is internal library API, and the unchecked-cast
 * suppression covers the casts of entries taken from PersistedVpnSession.serializers.
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
@Suppress("UNCHECKED_CAST")
object PersistedVpnSessionSerializer : GeneratedSerializer<PersistedVpnSession> {
    /**
     * Elements 0 to 3 are required and 4 to 19 are optional; the optional flag lets a format
     * accept input without those keys, and deserialize then supplies the defaults.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.elteto.core.model.PersistedVpnSession") {
        element("serverId", String.serializer().descriptor, isOptional = false)
        element("serverName", String.serializer().descriptor, isOptional = false)
        element("nodeId", String.serializer().descriptor, isOptional = false)
        element("config", VpnNodeConfigSerializer.descriptor, isOptional = false)
        element("connectionId", String.serializer().nullable.descriptor, isOptional = true)
        element("connectionRequestId", String.serializer().nullable.descriptor, isOptional = true)
        element("userInitiatedDisconnect", Boolean.serializer().descriptor, isOptional = true)
        element("trafficExhaustionDisconnect", Boolean.serializer().descriptor, isOptional = true)
        element("pendingCompensation", Boolean.serializer().descriptor, isOptional = true)
        element("autoReconnectAllowed", Boolean.serializer().descriptor, isOptional = true)
        element("restoreAfterProcessDeath", Boolean.serializer().descriptor, isOptional = true)
        element("connectedAtEpochMillis", Long.serializer().nullable.descriptor, isOptional = true)
        element("lastKnownState", String.serializer().descriptor, isOptional = true)
        element("lastFailureReason", String.serializer().nullable.descriptor, isOptional = true)
        // Elements 14, 16 and 18 take their descriptors from PersistedVpnSession.serializers at
        // the same index, so that array's slots must line up with the element indices here.
        element("lastDisconnectClassification", PersistedVpnSession.serializers[14].descriptor, isOptional = true)
        element("boostConnectionGeneration", Long.serializer().nullable.descriptor, isOptional = true)
        element("connectionOwnership", PersistedVpnSession.serializers[16].descriptor, isOptional = true)
        element("automaticPool", String.serializer().nullable.descriptor, isOptional = true)
        // The map serializer is wrapped in nullable so that null can be written and read for
        // serverNameI18n.
        element(
            "serverNameI18n",
            (PersistedVpnSession.serializers[18] as KSerializer<Map<String, String>>).nullable.descriptor,
            isOptional = true,
        )
        element("freeShared", Boolean.serializer().descriptor, isOptional = true)
    }

    /**
     * Returns one serializer per element in descriptor order, so entry n must handle element n;
     * for example, entry 3 must be VpnNodeConfigSerializer to match the config element.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val localSerializers = PersistedVpnSession.serializers
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            VpnNodeConfigSerializer,
            String.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer(),
            Boolean.serializer(),
            Boolean.serializer(),
            Boolean.serializer(),
            Boolean.serializer(),
            Long.serializer().nullable,
            String.serializer(),
            String.serializer().nullable,
            localSerializers[14],
            Long.serializer().nullable,
            localSerializers[16],
            String.serializer().nullable,
            (localSerializers[18] as KSerializer<Map<String, String>>).nullable,
            Boolean.serializer(),
        )
    }

    /**
     * Reads elements in whatever order the decoder reports them, then checks the required ones and
     * builds the session from the decoded or default values.
     */
    override fun deserialize(decoder: Decoder): PersistedVpnSession {
        val serialDesc = descriptor
        val decoderLocal = decoder.beginStructure(serialDesc)
        val localSerializers = PersistedVpnSession.serializers
        // The nullable wrappers are built once here and reused for every element that needs them,
        // instead of being rebuilt inside the loop.
        val strNull = String.serializer().nullable
        val longNull = Long.serializer().nullable
        val mapNull = (localSerializers[18] as KSerializer<Map<String, String>>).nullable

        // Bit n is set once element n has been read; for example, reading only serverId and config
        // leaves 0x1 or 0x8, which is 0x9.
        var bitMask0 = 0
        // The required elements start as null placeholders, and the not-null assertions at the end
        // depend on the mask check proving that each of them was read.
        var localloadedObject0 = null as String?
        var localloadedObject1 = null as String?
        var localloadedObject2 = null as String?
        var localloadedObject3 = null as VpnNodeConfig?
        var localloadedObject4 = null as String?
        var localloadedObject5 = null as String?
        var localloadedBool0 = false
        var localloadedBool1 = false
        var localloadedBool2 = false
        // Optional elements start at their default values and are kept when absent from the input.
        var localloadedBool3 = true
        var localloadedBool4 = true
        var localloadedObject11 = null as Long?
        var localloadedObject12: String? = "disconnected"
        var localloadedObject13 = null as String?
        var localloadedObject14: DisconnectClassification? = DisconnectClassification.UNKNOWN
        var localloadedObject15 = null as Long?
        var localloadedObject16: ConnectionOwnership? = ConnectionOwnership.MANUAL_RUNTIME
        var localloadedObject17 = null as String?
        var localloadedObject18 = null as Map<String, String>?
        var localloadedBool5 = false
        // Decoding stays in the loop until the decoder reports DECODE_DONE.
        var cursor = true
        
        while (cursor) {
            // The decoder may return element indices in any order and may skip optional ones,
            // which is why each branch stores its value and marks its bit independently.
            val idx = decoderLocal.decodeElementIndex(serialDesc)
            // Any index outside 0 to 19 stops decoding with UnknownFieldException.
            when (idx) {
                CompositeDecoder.DECODE_DONE -> cursor = false
                0 -> {
                    localloadedObject0 = decoderLocal.decodeStringElement(serialDesc, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    localloadedObject1 = decoderLocal.decodeStringElement(serialDesc, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    localloadedObject2 = decoderLocal.decodeStringElement(serialDesc, 2)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    localloadedObject3 = decoderLocal.decodeSerializableElement(
                        serialDesc, 3, VpnNodeConfigSerializer, localloadedObject3,
                    )
                    bitMask0 = bitMask0 or 0x8
                }
                4 -> {
                    localloadedObject4 = decoderLocal.decodeNullableSerializableElement<String>(
                        serialDesc, 4, strNull, localloadedObject4,
                    )
                    bitMask0 = bitMask0 or 0x10
                }
                5 -> {
                    localloadedObject5 = decoderLocal.decodeNullableSerializableElement<String>(
                        serialDesc, 5, strNull, localloadedObject5,
                    )
                    bitMask0 = bitMask0 or 0x20
                }
                6 -> {
                    localloadedBool0 = decoderLocal.decodeBooleanElement(serialDesc, 6)
                    bitMask0 = bitMask0 or 0x40
                }
                7 -> {
                    localloadedBool1 = decoderLocal.decodeBooleanElement(serialDesc, 7)
                    bitMask0 = bitMask0 or 0x80
                }
                8 -> {
                    localloadedBool2 = decoderLocal.decodeBooleanElement(serialDesc, 8)
                    bitMask0 = bitMask0 or 0x100
                }
                9 -> {
                    localloadedBool3 = decoderLocal.decodeBooleanElement(serialDesc, 9)
                    bitMask0 = bitMask0 or 0x200
                }
                10 -> {
                    localloadedBool4 = decoderLocal.decodeBooleanElement(serialDesc, 10)
                    bitMask0 = bitMask0 or 0x400
                }
                11 -> {
                    localloadedObject11 = decoderLocal.decodeNullableSerializableElement<Long>(
                        serialDesc, 11, longNull, localloadedObject11,
                    )
                    bitMask0 = bitMask0 or 0x800
                }
                12 -> {
                    // The state is read as a plain string, so once the key is present it replaces
                    // the "disconnected" default.
                    localloadedObject12 = decoderLocal.decodeStringElement(serialDesc, 12)
                    bitMask0 = bitMask0 or 0x1000
                }
                13 -> {
                    localloadedObject13 = decoderLocal.decodeNullableSerializableElement<String>(
                        serialDesc, 13, strNull, localloadedObject13,
                    )
                    bitMask0 = bitMask0 or 0x2000
                }
                14 -> {
                    localloadedObject14 = decoderLocal.decodeSerializableElement(
                        serialDesc, 14, localSerializers[14] as KSerializer<DisconnectClassification>, localloadedObject14,
                    )
                    bitMask0 = bitMask0 or 0x4000
                }
                15 -> {
                    localloadedObject15 = decoderLocal.decodeNullableSerializableElement<Long>(
                        serialDesc, 15, longNull, localloadedObject15,
                    )
                    bitMask0 = bitMask0 or 0x8000
                }
                16 -> {
                    localloadedObject16 = decoderLocal.decodeSerializableElement(
                        serialDesc, 16, localSerializers[16] as KSerializer<ConnectionOwnership>, localloadedObject16,
                    )
                    bitMask0 = bitMask0 or 0x10000
                }
                17 -> {
                    localloadedObject17 = decoderLocal.decodeNullableSerializableElement<String>(
                        serialDesc, 17, strNull, localloadedObject17,
                    )
                    bitMask0 = bitMask0 or 0x20000
                }
                18 -> {
                    localloadedObject18 = decoderLocal.decodeNullableSerializableElement(
                        serialDesc, 18, mapNull, localloadedObject18,
                    )
                    bitMask0 = bitMask0 or 0x40000
                }
                19 -> {
                    localloadedBool5 = decoderLocal.decodeBooleanElement(serialDesc, 19)
                    bitMask0 = bitMask0 or 0x80000
                }
                else -> throw UnknownFieldException(idx)
            }
        }
        
        // The structure is closed before validation, so a missing required field is reported only
        // after the whole object has been read.
        decoderLocal.endStructure(serialDesc)
        // The first four elements are required.
        if ((bitMask0 and 0xF) != 0xF) {
            // This collects the names of the required elements whose bits are clear. For example,
            // a mask of 0xB has bits 0, 1 and 3 set, so it gives [nodeId], and the exception names
            // exactly the keys that were absent.
            val missing = (0 until 4).filter { (bitMask0 and (1 shl it)) == 0 }.map { serialDesc.getElementName(it) }
            throw MissingFieldException(missing, serialDesc.serialName)
        }
        // The assertions on elements 0 to 3 cannot fail after the mask check. Elements 12, 14 and
        // 16 start non-null and are only reassigned from non-null decode calls, so their
        // assertions also hold.
        return PersistedVpnSession(
            serverId = localloadedObject0!!,
            serverName = localloadedObject1!!,
            nodeId = localloadedObject2!!,
            config = localloadedObject3!!,
            connectionId = localloadedObject4,
            connectionRequestId = localloadedObject5,
            userInitiatedDisconnect = localloadedBool0,
            trafficExhaustionDisconnect = localloadedBool1,
            pendingCompensation = localloadedBool2,
            autoReconnectAllowed = localloadedBool3,
            restoreAfterProcessDeath = localloadedBool4,
            connectedAtEpochMillis = localloadedObject11,
            lastKnownState = localloadedObject12!!,
            lastFailureReason = localloadedObject13,
            lastDisconnectClassification = localloadedObject14!!,
            boostConnectionGeneration = localloadedObject15,
            connectionOwnership = localloadedObject16!!,
            automaticPool = localloadedObject17,
            serverNameI18n = localloadedObject18,
            freeShared = localloadedBool5,
        )
    }

    /**
     * Writes the four required elements every time. Each optional element is written only when
     * shouldEncodeElementDefault returns true for it (a format setting) or when its value differs
     * from the default that deserialize assumes, so round trips keep every value.
     */
    override fun serialize(encoder: Encoder, value: PersistedVpnSession) {
        val serialDesc = descriptor
        val encoderLocal = encoder.beginStructure(serialDesc)
        val localSerializers = PersistedVpnSession.serializers
        val strNull = String.serializer().nullable
        val longNull = Long.serializer().nullable
        val mapNull = (localSerializers[18] as KSerializer<Map<String, String>>).nullable

        encoderLocal.encodeStringElement(serialDesc, 0, value.serverId)
        encoderLocal.encodeStringElement(serialDesc, 1, value.serverName)
        encoderLocal.encodeStringElement(serialDesc, 2, value.nodeId)
        encoderLocal.encodeSerializableElement(serialDesc, 3, VpnNodeConfigSerializer, value.config)
        
        // For nullable elements the default is null, so a null value is omitted unless the encoder
        // asks for defaults.
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 4) || value.connectionId != null) {
            encoderLocal.encodeNullableSerializableElement(serialDesc, 4, strNull, value.connectionId)
        }
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 5) || value.connectionRequestId != null) {
            encoderLocal.encodeNullableSerializableElement(serialDesc, 5, strNull, value.connectionRequestId)
        }
        // The boolean flags at 6, 7, 8 and 19 default to false, so only a true value forces them
        // to be written.
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 6) || value.userInitiatedDisconnect) {
            encoderLocal.encodeBooleanElement(serialDesc, 6, value.userInitiatedDisconnect)
        }
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 7) || value.trafficExhaustionDisconnect) {
            encoderLocal.encodeBooleanElement(serialDesc, 7, value.trafficExhaustionDisconnect)
        }
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 8) || value.pendingCompensation) {
            encoderLocal.encodeBooleanElement(serialDesc, 8, value.pendingCompensation)
        }
        // The test is inverted because this flag and restoreAfterProcessDeath default to true; a
        // false value is written, while true is omitted unless the encoder wants defaults.
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 9) || !value.autoReconnectAllowed) {
            encoderLocal.encodeBooleanElement(serialDesc, 9, value.autoReconnectAllowed)
        }
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 10) || !value.restoreAfterProcessDeath) {
            encoderLocal.encodeBooleanElement(serialDesc, 10, value.restoreAfterProcessDeath)
        }
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 11) || value.connectedAtEpochMillis != null) {
            encoderLocal.encodeNullableSerializableElement(serialDesc, 11, longNull, value.connectedAtEpochMillis)
        }
        // The comparison literal must stay equal to the default at the start of deserialize;
        // otherwise an omitted key would decode to a different state.
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 12) || value.lastKnownState != "disconnected") {
            encoderLocal.encodeStringElement(serialDesc, 12, value.lastKnownState)
        }
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 13) || value.lastFailureReason != null) {
            encoderLocal.encodeNullableSerializableElement(serialDesc, 13, strNull, value.lastFailureReason)
        }
        // An enum value is omitted only when it equals the constant deserialize uses as its
        // starting value.
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 14) || value.lastDisconnectClassification != DisconnectClassification.UNKNOWN) {
            encoderLocal.encodeSerializableElement(
                serialDesc, 14, localSerializers[14] as KSerializer<DisconnectClassification>, value.lastDisconnectClassification,
            )
        }
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 15) || value.boostConnectionGeneration != null) {
            encoderLocal.encodeNullableSerializableElement(serialDesc, 15, longNull, value.boostConnectionGeneration)
        }
        // As with element 14, the comparison constant here must match the initial value in
        // deserialize.
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 16) || value.connectionOwnership != ConnectionOwnership.MANUAL_RUNTIME) {
            encoderLocal.encodeSerializableElement(
                serialDesc, 16, localSerializers[16] as KSerializer<ConnectionOwnership>, value.connectionOwnership,
            )
        }
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 17) || value.automaticPool != null) {
            encoderLocal.encodeNullableSerializableElement(serialDesc, 17, strNull, value.automaticPool)
        }
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 18) || value.serverNameI18n != null) {
            encoderLocal.encodeNullableSerializableElement(serialDesc, 18, mapNull, value.serverNameI18n)
        }
        if (encoderLocal.shouldEncodeElementDefault(serialDesc, 19) || value.freeShared) {
            encoderLocal.encodeBooleanElement(serialDesc, 19, value.freeShared)
        }
        
        // Closing the structure after the last conditional write completes the object for the
        // format.
        encoderLocal.endStructure(serialDesc)
    }

    /**
     * PersistedVpnSession has no type parameters, so there are no type-argument serializers to
     * report.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}

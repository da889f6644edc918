/*
 * Converts ServerConfigDto to and from a serial form of 19 optional, nullable elements. Most are
 * strings, with one Boolean (insecure) and two Ints (mtu, persistent_keepalive). Deserialization
 * loops over the element indices the decoder hands back, stores each one into its matching local,
 * and builds the DTO from the locals once the decoder reports the end. Serialization walks the
 * same indices in order and writes a field when it is non-null or when the format asks for
 * defaults. The descriptor order, the childSerializers order and the serializers used in both
 * methods must stay aligned.
 */
package app.network.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ServerConfigDtoSerializer : GeneratedSerializer<ServerConfigDto> {
    /**
     * Every element is flagged optional, so input may omit any key; the matching property is then
     * built from a null local.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.elteto.core.network.ServerConfigDto", this, 19).also { desc ->
        desc.addElement("uuid", true)
        desc.addElement("public_key", true)
        desc.addElement("short_id", true)
        desc.addElement("sni", true)
        desc.addElement("dns", true)
        desc.addElement("flow", true)
        desc.addElement("security", true)
        desc.addElement("fingerprint", true)
        desc.addElement("private_key", true)
        desc.addElement("address", true)
        desc.addElement("preshared_key", true)
        desc.addElement("password", true)
        desc.addElement("insecure", true)
        desc.addElement("obfs", true)
        desc.addElement("obfs_password", true)
        desc.addElement("address_cidr", true)
        desc.addElement("allowed_ips", true)
        desc.addElement("mtu", true)
        desc.addElement("persistent_keepalive", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Slot i here must use the same type as case i in deserialize and branch i in serialize:
        // Boolean at 12, Int at 17 and 18, and nullable String everywhere else.
        return arrayOf(
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer().nullable,
        )
    }

    override fun deserialize(decoder: Decoder): ServerConfigDto {
        val serialDesc: SerialDescriptor = descriptor
        val input = decoder.beginStructure(serialDesc)
        // Bit i is set when element i is decoded, from 1 for uuid up to 262144 (2^18) for
        // persistent_keepalive.
        var bitField0 = 0
        // All locals start at null, so any element the input omits reaches the constructor as
        // null.
        var tmpUuid: String? = null
        var tmpPublicKey: String? = null
        var tmpShortId: String? = null
        var tmpSni: String? = null
        var tmpDns: String? = null
        var tmpFlow: String? = null
        var tmpSecurity: String? = null
        var tmpFingerprint: String? = null
        var tmpPrivateKey: String? = null
        var tmpAddress: String? = null
        var tmpPresharedKey: String? = null
        var tmpPassword: String? = null
        var tmpInsecure: Boolean? = null
        var tmpObfs: String? = null
        var tmpObfsPassword: String? = null
        var tmpAddressCidr: String? = null
        var tmpAllowedIps: String? = null
        var tmpMtu: Int? = null
        var tmpPersistentKeepalive: Int? = null
        // This is a loop sentinel rather than a field index: it stays 0 until the decoder reports
        // -1.
        var index = 0
        while (index != -1) {
            val inputElementIndex: Int = input.decodeElementIndex(serialDesc)
            when (inputElementIndex) {
                -1 -> index = inputElementIndex
                0 -> {
                    // An explicit null sets the local to null but still sets the bit, and a
                    // repeated key overwrites the previous value.
                    tmpUuid = input.decodeNullableSerializableElement(serialDesc, 0, String.serializer(), tmpUuid)
                    bitField0 = bitField0 or 1
                }
                1 -> {
                    tmpPublicKey = input.decodeNullableSerializableElement(serialDesc, 1, String.serializer(), tmpPublicKey)
                    bitField0 = bitField0 or 2
                }
                2 -> {
                    tmpShortId = input.decodeNullableSerializableElement(serialDesc, 2, String.serializer(), tmpShortId)
                    bitField0 = bitField0 or 4
                }
                3 -> {
                    tmpSni = input.decodeNullableSerializableElement(serialDesc, 3, String.serializer(), tmpSni)
                    bitField0 = bitField0 or 8
                }
                4 -> {
                    tmpDns = input.decodeNullableSerializableElement(serialDesc, 4, String.serializer(), tmpDns)
                    bitField0 = bitField0 or 16
                }
                5 -> {
                    tmpFlow = input.decodeNullableSerializableElement(serialDesc, 5, String.serializer(), tmpFlow)
                    bitField0 = bitField0 or 32
                }
                6 -> {
                    tmpSecurity = input.decodeNullableSerializableElement(serialDesc, 6, String.serializer(), tmpSecurity)
                    bitField0 = bitField0 or 64
                }
                7 -> {
                    // Element 7 is fingerprint with bit 128 (2^7); each case pairs index i with
                    // bit 2^i.
                    tmpFingerprint = input.decodeNullableSerializableElement(serialDesc, 7, String.serializer(), tmpFingerprint)
                    bitField0 = bitField0 or 128
                }
                8 -> {
                    tmpPrivateKey = input.decodeNullableSerializableElement(serialDesc, 8, String.serializer(), tmpPrivateKey)
                    bitField0 = bitField0 or 256
                }
                9 -> {
                    tmpAddress = input.decodeNullableSerializableElement(serialDesc, 9, String.serializer(), tmpAddress)
                    bitField0 = bitField0 or 512
                }
                10 -> {
                    // preshared_key is index 10 with bit 1024. The case index, the decode call
                    // index and the bit must change together if an element is ever inserted.
                    tmpPresharedKey = input.decodeNullableSerializableElement(serialDesc, 10, String.serializer(), tmpPresharedKey)
                    bitField0 = bitField0 or 1024
                }
                11 -> {
                    tmpPassword = input.decodeNullableSerializableElement(serialDesc, 11, String.serializer(), tmpPassword)
                    bitField0 = bitField0 or 2048
                }
                12 -> {
                    // This is the only Boolean element; decoding "insecure": true stores true and
                    // sets bit 4096 (2^12).
                    tmpInsecure = input.decodeNullableSerializableElement(serialDesc, 12, Boolean.serializer(), tmpInsecure)
                    bitField0 = bitField0 or 4096
                }
                13 -> {
                    tmpObfs = input.decodeNullableSerializableElement(serialDesc, 13, String.serializer(), tmpObfs)
                    bitField0 = bitField0 or 8192
                }
                14 -> {
                    // obfs_password at 14 pairs with bit 16384. Input may deliver elements in any
                    // order, since each case touches only its own local and bit.
                    tmpObfsPassword = input.decodeNullableSerializableElement(serialDesc, 14, String.serializer(), tmpObfsPassword)
                    bitField0 = bitField0 or 16384
                }
                15 -> {
                    tmpAddressCidr = input.decodeNullableSerializableElement(serialDesc, 15, String.serializer(), tmpAddressCidr)
                    bitField0 = bitField0 or 32768
                }
                16 -> {
                    tmpAllowedIps = input.decodeNullableSerializableElement(serialDesc, 16, String.serializer(), tmpAllowedIps)
                    bitField0 = bitField0 or 65536
                }
                17 -> {
                    // {"mtu": null} leaves tmpMtu null with bit 131072 set, which gives the DTO
                    // the same mtu as omitting the key.
                    tmpMtu = input.decodeNullableSerializableElement(serialDesc, 17, Int.serializer(), tmpMtu)
                    bitField0 = bitField0 or 131072
                }
                18 -> {
                    // This is the last element, so a fully populated input ends with bitField0 =
                    // 524287 (2^19 − 1).
                    tmpPersistentKeepalive = input.decodeNullableSerializableElement(serialDesc, 18, Int.serializer(), tmpPersistentKeepalive)
                    bitField0 = bitField0 or 262144
                }
                else -> throw UnknownFieldException(inputElementIndex)
            }
        }
        // Called after the loop so the decoder can finish the structure before the DTO is built.
        input.endStructure(serialDesc)
        // The arguments must keep the descriptor's order.
        return ServerConfigDto(tmpUuid, tmpPublicKey, tmpShortId, tmpSni, tmpDns, tmpFlow, tmpSecurity, tmpFingerprint, tmpPrivateKey, tmpAddress, tmpPresharedKey, tmpPassword, tmpInsecure, tmpObfs, tmpObfsPassword, tmpAddressCidr, tmpAllowedIps, tmpMtu, tmpPersistentKeepalive)
    }

    /**
     * Writes the fields of value in descriptor order. No element is required, so an all-null DTO
     * encodes as an empty structure when defaults are off.
     */
    override fun serialize(
        encoder: Encoder,
        value: ServerConfigDto
    ) {
        val serialDesc: SerialDescriptor = descriptor
        // Each block below writes element i only when the value is non-null or the encoder says
        // defaults should be encoded. With defaults off, a DTO whose only set field is sni
        // produces just that one key.
        val output: CompositeEncoder = encoder.beginStructure(serialDesc)
        if (output.shouldEncodeElementDefault(serialDesc, 0) || value.uuid != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, String.serializer(), value.uuid)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || value.publicKey != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, String.serializer(), value.publicKey)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || value.shortId != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, String.serializer(), value.shortId)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || value.sni != null) {
            output.encodeNullableSerializableElement(serialDesc, 3, String.serializer(), value.sni)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || value.dns != null) {
            output.encodeNullableSerializableElement(serialDesc, 4, String.serializer(), value.dns)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 5) || value.flow != null) {
            output.encodeNullableSerializableElement(serialDesc, 5, String.serializer(), value.flow)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 6) || value.security != null) {
            output.encodeNullableSerializableElement(serialDesc, 6, String.serializer(), value.security)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 7) || value.fingerprint != null) {
            output.encodeNullableSerializableElement(serialDesc, 7, String.serializer(), value.fingerprint)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 8) || value.privateKey != null) {
            output.encodeNullableSerializableElement(serialDesc, 8, String.serializer(), value.privateKey)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 9) || value.address != null) {
            // Omitted keys decode back to null through the optional flags in the descriptor, so
            // skipping nulls here round-trips.
            output.encodeNullableSerializableElement(serialDesc, 9, String.serializer(), value.address)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 10) || value.presharedKey != null) {
            output.encodeNullableSerializableElement(serialDesc, 10, String.serializer(), value.presharedKey)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 11) || value.password != null) {
            output.encodeNullableSerializableElement(serialDesc, 11, String.serializer(), value.password)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 12) || value.insecure != null) {
            // insecure uses the Boolean serializer to match childSerializers slot 12; false is
            // non-null and is always written.
            output.encodeNullableSerializableElement(serialDesc, 12, Boolean.serializer(), value.insecure)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 13) || value.obfs != null) {
            output.encodeNullableSerializableElement(serialDesc, 13, String.serializer(), value.obfs)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 14) || value.obfsPassword != null) {
            output.encodeNullableSerializableElement(serialDesc, 14, String.serializer(), value.obfsPassword)
        }
        // address_cidr and allowed_ips at 15 and 16 are plain nullable strings; no parsing or
        // validation happens here.
        if (output.shouldEncodeElementDefault(serialDesc, 15) || value.addressCidr != null) {
            output.encodeNullableSerializableElement(serialDesc, 15, String.serializer(), value.addressCidr)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 16) || value.allowedIps != null) {
            output.encodeNullableSerializableElement(serialDesc, 16, String.serializer(), value.allowedIps)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 17) || value.mtu != null) {
            // mtu and persistent_keepalive go through the Int serializer; a value of 0 is non-null
            // and is therefore written.
            output.encodeNullableSerializableElement(serialDesc, 17, Int.serializer(), value.mtu)
        }
        if (output.shouldEncodeElementDefault(serialDesc, 18) || value.persistentKeepalive != null) {
            output.encodeNullableSerializableElement(serialDesc, 18, Int.serializer(), value.persistentKeepalive)
        }
        // Closes the structure after all 19 checks, which run in index order 0..18.
        output.endStructure(serialDesc)
    }
}

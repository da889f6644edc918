/*
 * Converts ServerConfig to and from nineteen indexed fields, all declared optional and all
 * nullable. deserialize takes fields in whatever order the decoder yields them and keeps null for
 * any that never arrive. It has no required-field check, so an empty structure yields a
 * ServerConfig with every property null. serialize mirrors this, writing each field only when
 * output.t(serialDesc) is true or the value is non-null. Every field keeps the same index in the
 * descriptor, childSerializers, the when branches, the constructor call and the writes.
 */
package app.model

import f7.i_2
import i7.c_2
import i7.d_2
import j7.A_2
import j7.F_2
import j7.U_2
import j7.W_2
import j7.i0_2
import app.main.O2_2

object ServerConfigSerializer : A_2<ServerConfig> {
    override val descriptor: h7.g

    init {
        // The count 19 must equal the number of k calls. Adding a field needs a new index here, a
        // childSerializers entry, a when branch, a constructor argument and a write in serialize.
        val serialDesc = W_2("com.elteto.core.model.ServerConfig", this, 19)
        serialDesc.k("uuid", true)
        serialDesc.k("publicKey", true)
        serialDesc.k("shortId", true)
        serialDesc.k("sni", true)
        serialDesc.k("dns", true)
        serialDesc.k("flow", true)
        serialDesc.k("security", true)
        serialDesc.k("fingerprint", true)
        serialDesc.k("privateKey", true)
        serialDesc.k("address", true)
        serialDesc.k("presharedKey", true)
        serialDesc.k("password", true)
        serialDesc.k("insecure", true)
        serialDesc.k("obfs", true)
        serialDesc.k("obfsPassword", true)
        serialDesc.k("addressCidr", true)
        serialDesc.k("allowedIps", true)
        serialDesc.k("mtu", true)
        serialDesc.k("persistentKeepalive", true)
        descriptor = serialDesc
    }

    override fun childSerializers(): Array<f7.a_2<*>> {
        // Positions follow descriptor indexes, and every entry is wrapped by O2_2.c. Index 12
        // (insecure) uses j7.g, indexes 17 and 18 (mtu, persistentKeepalive) use F_2, and the
        // other sixteen use i0_2.
        return arrayOf<f7.a_2<*>>(O2_2.c(i0_2), O2_2.c(i0_2), O2_2.c(i0_2),
            O2_2.c(i0_2), O2_2.c(i0_2), O2_2.c(i0_2),
            O2_2.c(i0_2), O2_2.c(i0_2), O2_2.c(i0_2),
            O2_2.c(i0_2), O2_2.c(i0_2), O2_2.c(i0_2),
            O2_2.c(j7.g), O2_2.c(i0_2), O2_2.c(i0_2),
            O2_2.c(i0_2), O2_2.c(i0_2), O2_2.c(F_2), O2_2.c(F_2)
        )
    }

    override fun deserialize(decoder: c_2): ServerConfig {
        val serialDesc: h7.g = descriptor
        val input = decoder.b(serialDesc)
        var uuid: String? = null
        var publicKey: String? = null
        var shortId: String? = null
        var sni: String? = null
        var dns: String? = null
        var flow: String? = null
        var security: String? = null
        var fingerprint: String? = null
        var privateKey: String? = null
        var address: String? = null
        var presharedKey: String? = null
        var password: String? = null
        var insecure: Boolean? = null
        var obfs: String? = null
        var obfsPassword: String? = null
        var addressCidr: String? = null
        var allowedIps: String? = null
        var mtu: Int? = null
        var persistentKeepalive: Int? = null
        // No seen bitmask is kept here because no field is required.
        var reading: Boolean = true
        while (reading) {
            val index: Int = input.w(serialDesc)
            when (index) {
                -1 -> reading = false
                // Each branch passes the current value back to input.p as its fourth argument. A
                // repeated index replaces the earlier value.
                0 -> uuid = input.p(serialDesc, 0, i0_2, uuid)
                1 -> publicKey = input.p(serialDesc, 1, i0_2, publicKey)
                2 -> shortId = input.p(serialDesc, 2, i0_2, shortId)
                3 -> sni = input.p(serialDesc, 3, i0_2, sni)
                4 -> dns = input.p(serialDesc, 4, i0_2, dns)
                5 -> flow = input.p(serialDesc, 5, i0_2, flow)
                6 -> security = input.p(serialDesc, 6, i0_2, security)
                7 -> fingerprint = input.p(serialDesc, 7, i0_2, fingerprint)
                8 -> privateKey = input.p(serialDesc, 8, i0_2, privateKey)
                9 -> address = input.p(serialDesc, 9, i0_2, address)
                10 -> presharedKey = input.p(serialDesc, 10, i0_2, presharedKey)
                11 -> password = input.p(serialDesc, 11, i0_2, password)
                12 -> insecure = input.p(serialDesc, 12, j7.g, insecure)
                13 -> obfs = input.p(serialDesc, 13, i0_2, obfs)
                14 -> obfsPassword = input.p(serialDesc, 14, i0_2, obfsPassword)
                15 -> addressCidr = input.p(serialDesc, 15, i0_2, addressCidr)
                16 -> allowedIps = input.p(serialDesc, 16, i0_2, allowedIps)
                17 -> mtu = input.p(serialDesc, 17, F_2, mtu)
                18 -> persistentKeepalive = input.p(serialDesc, 18, F_2, persistentKeepalive)
                else -> throw i_2(index)
            }
        }
        input.a(serialDesc)
        // Arguments are positional in descriptor order, so any change to ServerConfig's parameter
        // order must be matched here. When two swapped parameters share a type, such as two
        // String? properties, the mistake still compiles.
        return ServerConfig(uuid, publicKey, shortId, sni, dns, flow, security, fingerprint, privateKey, address,
            presharedKey, password, insecure, obfs, obfsPassword, addressCidr, allowedIps, mtu, persistentKeepalive)
    }

    override fun serialize(encoder: d_2, value: ServerConfig) {
        val serialDesc: h7.g = descriptor
        val output = encoder.b(serialDesc)
        // A null field is left out unless output.t(serialDesc) returns true. Reading the output
        // back then yields null for it, so the round trip keeps the value.
        if (output.t(serialDesc) || value.uuid != null) {
            output.h(serialDesc, 0, i0_2, value.uuid)
        }
        if (output.t(serialDesc) || value.publicKey != null) {
            output.h(serialDesc, 1, i0_2, value.publicKey)
        }
        if (output.t(serialDesc) || value.shortId != null) {
            output.h(serialDesc, 2, i0_2, value.shortId)
        }
        if (output.t(serialDesc) || value.sni != null) {
            output.h(serialDesc, 3, i0_2, value.sni)
        }
        if (output.t(serialDesc) || value.dns != null) {
            output.h(serialDesc, 4, i0_2, value.dns)
        }
        if (output.t(serialDesc) || value.flow != null) {
            output.h(serialDesc, 5, i0_2, value.flow)
        }
        if (output.t(serialDesc) || value.security != null) {
            output.h(serialDesc, 6, i0_2, value.security)
        }
        if (output.t(serialDesc) || value.fingerprint != null) {
            output.h(serialDesc, 7, i0_2, value.fingerprint)
        }
        if (output.t(serialDesc) || value.privateKey != null) {
            output.h(serialDesc, 8, i0_2, value.privateKey)
        }
        if (output.t(serialDesc) || value.address != null) {
            output.h(serialDesc, 9, i0_2, value.address)
        }
        if (output.t(serialDesc) || value.presharedKey != null) {
            output.h(serialDesc, 10, i0_2, value.presharedKey)
        }
        if (output.t(serialDesc) || value.password != null) {
            output.h(serialDesc, 11, i0_2, value.password)
        }
        if (output.t(serialDesc) || value.insecure != null) {
            // insecure is the only Boolean here. Unlike the Booleans of BoostFallbackEvent, it is
            // omitted when null rather than when false, so false is always written.
            output.h(serialDesc, 12, j7.g, value.insecure)
        }
        if (output.t(serialDesc) || value.obfs != null) {
            output.h(serialDesc, 13, i0_2, value.obfs)
        }
        if (output.t(serialDesc) || value.obfsPassword != null) {
            output.h(serialDesc, 14, i0_2, value.obfsPassword)
        }
        if (output.t(serialDesc) || value.addressCidr != null) {
            output.h(serialDesc, 15, i0_2, value.addressCidr)
        }
        if (output.t(serialDesc) || value.allowedIps != null) {
            output.h(serialDesc, 16, i0_2, value.allowedIps)
        }
        if (output.t(serialDesc) || value.mtu != null) {
            // mtu and persistentKeepalive go through F_2 to match the Int entries at positions 17
            // and 18 of childSerializers.
            output.h(serialDesc, 17, F_2, value.mtu)
        }
        if (output.t(serialDesc) || value.persistentKeepalive != null) {
            output.h(serialDesc, 18, F_2, value.persistentKeepalive)
        }
        // This runs once, after all nineteen conditional writes, and pairs with encoder.b at the
        // start of serialize.
        output.a(serialDesc)
    }

    override fun typeParametersSerializers(): Array<f7.a_2<*>> {
        return U_2.b
    }
}

/*
 * Serves recovery transactions: each two-way call with the recover or cancel code is decoded into
 * a command, passed to receive, and answered with an accepted flag and the command's generation,
 * while one-way calls and unknown codes are refused.
 */
package com.elteto.core.vpn.api

import android.os.Binder
import android.os.IBinder
import android.os.Parcel

internal class ConnectionRecoveryBinder(
    private val ownUid: Int,
    private val receive: (ConnectionRecoveryCommand) -> Boolean
) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (reply == null || flags and IBinder.FLAG_ONEWAY != 0) return false
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.elteto.core.vpn.api.ConnectionRecovery")
            return true
        }
        if (code != ConnectionRecoveryProtocol.RECOVER && code != ConnectionRecoveryProtocol.CANCEL) return false
        val caller = Binder.getCallingUid()
        // Only calls from ownUid are decoded; any other caller, a non-positive ownUid or a
        // malformed parcel still gets a reply, carrying 0 and generation 0.
        val command = if (ownUid > 0 && caller == ownUid) try {
            data.enforceInterface("com.elteto.core.vpn.api.ConnectionRecovery")
            // After the interface token the payload must be exactly 16 bytes: an int, a long and
            // an int.
            if (data.dataAvail() != 16) null else ConnectionRecoveryProtocol.decode(
                caller,
                ownUid,
                code,
                data.readInt(),
                data.readLong(),
                data.readInt(),
                data.dataAvail()
            )
        } catch (_: RuntimeException) {
            null
        } else null
        val accepted = command?.let(receive) == true
        reply.writeNoException()
        reply.writeInt(if (accepted) 1 else 0)
        reply.writeLong(command?.generation ?: 0L)
        return true
    }
}

/*
 * Sends one recovery command to a remote binder as a synchronous transaction and returns whether
 * the remote acknowledged it. The request carries the interface token, protocol version,
 * generation and reason. The acknowledgement must hold exactly the version followed by the same
 * generation, and any binder or runtime failure yields false.
 */
package com.elteto.core.vpn.api

import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException

class ConnectionRecoveryClient(private val remote: IBinder) {
    fun send(command: ConnectionRecoveryCommand): Boolean {
        val code = when (command) {
            is ConnectionRecoveryCommand.Recover -> ConnectionRecoveryProtocol.RECOVER
            is ConnectionRecoveryCommand.Cancel -> ConnectionRecoveryProtocol.CANCEL
        }
        // Cancel has no reason, so NO_REASON keeps the request layout fixed.
        val reason = (command as? ConnectionRecoveryCommand.Recover)?.reason
            ?: ConnectionRecoveryProtocol.NO_REASON
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        return try {
            data.writeInterfaceToken(ConnectionRecoveryProtocol.DESCRIPTOR)
            data.writeInt(ConnectionRecoveryProtocol.VERSION)
            data.writeLong(command.generation)
            data.writeInt(reason)
            remote.transact(code, data, reply, 0) &&
                run {
                    reply.readException()
                    // Twelve bytes is one int plus one long, so extra or missing reply data fails.
                    reply.dataAvail() == Int.SIZE_BYTES * 3 &&
                        reply.readInt() == ConnectionRecoveryProtocol.VERSION &&
                        reply.readLong() == command.generation
                }
        } catch (_: RemoteException) {
            false
        } catch (_: RuntimeException) {
            false
        } finally {
            data.recycle()
            reply.recycle()
        }
    }
}

/*
 * Constants of the recovery binder protocol, plus the receiving side's check that turns a
 * transaction into a command or null.
 */
package com.elteto.core.vpn.api

import android.os.IBinder

object ConnectionRecoveryProtocol {
    const val DESCRIPTOR = "com.elteto.core.vpn.api.ConnectionRecovery"
    const val SERVICE_CLASS_NAME = "com.elteto.app.ConnectionRecoveryService"
    const val VERSION = 1
    const val NO_REASON = 0
    const val REASON_ALWAYS_ON = 1
    const val REASON_STICKY_RESTART = 2

    const val RECOVER = IBinder.FIRST_CALL_TRANSACTION
    const val CANCEL = IBinder.FIRST_CALL_TRANSACTION + 1

    fun decode(
        callingUid: Int,
        ownUid: Int,
        transactionCode: Int,
        version: Int,
        generation: Long,
        reason: Int,
        extraBytes: Int,
    ): ConnectionRecoveryCommand? {
        // Only calls from the receiver's own uid pass; a non-positive own uid refuses all.
        if (ownUid <= 0 || callingUid != ownUid) return null
        // extraBytes counts unread trailing data, which must be zero.
        if (version != VERSION || generation <= 0L || extraBytes != 0) return null
        return when (transactionCode) {
            // Recover needs one of the two known reasons; Cancel must carry NO_REASON, as the
            // client writes it.
            RECOVER -> when (reason) {
                REASON_ALWAYS_ON, REASON_STICKY_RESTART ->
                    ConnectionRecoveryCommand.Recover(generation, reason)
                else -> null
            }
            CANCEL -> when (reason) {
                NO_REASON -> ConnectionRecoveryCommand.Cancel(generation)
                else -> null
            }
            else -> null
        }
    }
}

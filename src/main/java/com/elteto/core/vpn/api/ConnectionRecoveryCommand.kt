/*
 * Commands of the recovery protocol; each names a generation, and only Recover carries a reason.
 */
package com.elteto.core.vpn.api

sealed interface ConnectionRecoveryCommand {
    val generation: Long

    data class Recover(override val generation: Long, val reason: Int) : ConnectionRecoveryCommand
    data class Cancel(override val generation: Long) : ConnectionRecoveryCommand
}

/*
 * Recognizes a failure whose reason is exactly the recovery-limit message, so this text also
 * serves as the marker callers test for.
 */
@file:JvmName("VpnReconnectBudgetKt")

package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.VpnConnectionState

const val RECOVERY_LIMIT_BLOCKED_REASON = "Automatic recovery limit reached; network blocked by Kill Switch."

fun isRecoveryLimitBlocked(state: VpnConnectionState): Boolean =
    state is VpnConnectionState.Failed && state.reason == RECOVERY_LIMIT_BLOCKED_REASON

/*
 * Picks the dial outcome: unblocked dials pass, and blocked ones pass only when a release was
 * requested.
 */
@file:JvmName("RecoveryBlockReleaseKt")

package com.elteto.core.vpn.runtime.singbox

internal fun recoveryBlockedDial(
    blocked: Boolean,
    releaseRequested: Boolean,
): RecoveryBlockedDial = when {
    !blocked -> RecoveryBlockedDial.ALLOW
    releaseRequested -> RecoveryBlockedDial.RELEASE_AND_ALLOW
    else -> RecoveryBlockedDial.REJECT
}

/*
 * Outcomes for a dial when recovery blocking may apply.
 */
package com.elteto.core.vpn.runtime.singbox

internal enum class RecoveryBlockedDial {
    ALLOW,
    RELEASE_AND_ALLOW,
    REJECT,
}

@file:JvmName("SystemVpnPolicyStateKt")

package com.elteto.core.vpn.runtime.singbox

// Publishes the current flags while the tunnel is live or no live sample
// exists; otherwise keeps the last live sample.
fun systemVpnPolicyToPublish(
    tunnelLive: Boolean,
    alwaysOnNow: Boolean,
    lockdownNow: Boolean,
    lastLiveSample: Pair<Boolean, Boolean>?,
): Pair<Boolean, Boolean> =
    if (tunnelLive || lastLiveSample == null) {
        // Example: with the tunnel down and a last sample of (true, false), current flags (false,
        // false) are ignored and (true, false) is published.
        alwaysOnNow to lockdownNow
    } else {
        lastLiveSample
    }

//   format: "<alwaysOn>,<lockdown>,<bootCount>"
//   bootCount -1 = unavailable. Unavailable never matches when parsed.
fun systemVpnStopSnapshotText(
    alwaysOn: Boolean,
    lockdown: Boolean,
    bootCount: Int?,
): String =
    "${if (alwaysOn) 1 else 0},${if (lockdown) 1 else 0},${bootCount ?: -1}"

// null = unusable snapshot (stale boot, unknown boot, malformed).
fun parseSystemVpnStopSnapshot(
    text: String?,
    currentBootCount: Int?,
): Pair<Boolean, Boolean>? {
    // Null text is unusable. For example "1,0" has two parts and fails the size check.
    val parts = text?.trim()?.split(",") ?: return null
    if (parts.size != 3) return null
    // An unknown current boot count never matches, even against a stored -1.
    val stampedAtBoot = currentBootCount ?: return null
    // Example: "1,1,7" parses to (true, true) at boot 7 and to null at boot 8. A stored -1 is
    // rejected.
    val bootCount = parts[2].toIntOrNull()?.takeIf { it >= 0 } ?: return null
    if (bootCount != stampedAtBoot) return null
    // Only an exact "1" or "0" is accepted. Spaces inside a field, as in "1, 0,7", make the whole
    // snapshot null.
    return (parsePolicyFlag(parts[0]) ?: return null) to
        (parsePolicyFlag(parts[1]) ?: return null)
}

private fun parsePolicyFlag(value: String): Boolean? =
    when (value) {
        "1" -> true
        "0" -> false
        else -> null
    }

// Prefers the current sample; the stop snapshot only fills in when none exists.
fun inheritedPolicySample(
    current: Pair<Boolean, Boolean>?,
    stopSnapshot: Pair<Boolean, Boolean>?,
): Pair<Boolean, Boolean>? = current ?: stopSnapshot

// Persisted policy flags are usable only when observed at runtime and the VPN
// service is running.
fun systemVpnPolicySnapshotUsable(
    runtimeObservation: Boolean,
    vpnServiceRunning: Boolean,
): Boolean = runtimeObservation && vpnServiceRunning

package com.elteto.core.vpn.runtime.singbox

import android.app.ActivityManager
import android.content.Context
import android.provider.Settings
import java.io.File

// Reads the persisted always-on / lockdown state of the system VPN settings.
object SystemVpnPolicyState {
    private const val VPN_SERVICE_CLASS_NAME =
        "com.elteto.core.vpn.runtime.singbox.EltetoVpnService"

    // Both policy flags are snapshotted together at stop (see writeStopSnapshot).
    private const val STOP_SNAPSHOT_FILE = "vpn-system-policy-at-stop"
    private const val POLICY_OBSERVATION_FILE = "vpn-system-policy-observed"

    fun alwaysOnEnabled(context: Context): Boolean = policySnapshot(context)?.alwaysOn == true
    fun lockdownEnabled(context: Context): Boolean = policySnapshot(context)?.lockdown == true
    fun userDisconnectRequested(context: Context): Boolean = UserDisconnectMarker.read(context)

    // The persisted policy flags are only trusted once the runtime observer has
    // written them and the VPN service is currently running.
    private fun policySnapshot(context: Context): PolicySnapshot? {
        // A missing or unreadable observation file counts as not observed, so the persisted flags
        // are rejected.
        val observed = runCatching {
            File(context.filesDir, POLICY_OBSERVATION_FILE).readText().trim() == "1"
        }.getOrDefault(false)
        // Without both conditions, alwaysOnEnabled and lockdownEnabled report false and
        // guidancePolicy falls back to the stop snapshot.
        if (!systemVpnPolicySnapshotUsable(observed, vpnServiceRunning(context))) return null
        return PolicySnapshot(
            alwaysOn = readFlag(context, "vpn-system-always-on"),
            lockdown = SystemLockdownMarker.read(context),
        )
    }

    /**
     * The flag is written before the observation marker. If the flag write fails, the marker is
     * still set and the flag then reads as false.
     */
    internal fun writeAlwaysOn(context: Context, enabled: Boolean) {
        runCatching {
            File(context.filesDir, "vpn-system-always-on").writeText(if (enabled) "1" else "0")
        }
        runCatching {
            File(context.filesDir, POLICY_OBSERVATION_FILE).writeText("1")
        }
    }

    // Prefers the live flags if they are usable, otherwise the stop-time snapshot.
    fun guidancePolicy(context: Context): Pair<Boolean, Boolean> {
        val live = policySnapshot(context)
        if (live != null) return live.alwaysOn to live.lockdown
        val stopped = runCatching {
            File(context.filesDir, STOP_SNAPSHOT_FILE).readText()
        }.getOrNull()
        // A missing, malformed or other-boot snapshot gives false to false.
        return parseSystemVpnStopSnapshot(stopped, bootCount(context)) ?: (false to false)
    }

    /**
     * Unlike guidancePolicy, this returns null for an unusable snapshot instead of defaulting both
     * flags to false.
     */
    internal fun stopSnapshotPolicy(context: Context): Pair<Boolean, Boolean>? {
        val stopped = runCatching {
            File(context.filesDir, STOP_SNAPSHOT_FILE).readText()
        }.getOrNull()
        return parseSystemVpnStopSnapshot(stopped, bootCount(context))
    }

    // Deletes the stop-time snapshot.
    fun consumeGuidanceSnapshot(context: Context) {
        // Afterwards guidancePolicy yields false to false unless the live flags are usable.
        runCatching { File(context.filesDir, STOP_SNAPSHOT_FILE).delete() }
    }

    // Both policy flags in one write — see STOP_SNAPSHOT_FILE.
    internal fun writeStopSnapshot(context: Context, alwaysOn: Boolean, lockdown: Boolean) {
        runCatching {
            // The current boot count is stamped in, so the snapshot stops parsing after a reboot.
            // An unknown count is written as -1.
            File(context.filesDir, STOP_SNAPSHOT_FILE)
                .writeText(
                    systemVpnStopSnapshotText(
                        alwaysOn = alwaysOn,
                        lockdown = lockdown,
                        bootCount = SystemVpnPolicyState.bootCount(context),
                    ),
                )
        }
    }

    // Global.BOOT_COUNT: null when unavailable, so neither side of the boot
    // stamping can manufacture a match out of two failures.
    private fun bootCount(context: Context): Int? {
        // Both a missing setting and a thrown exception give -1, which becomes null below.
        val value = runCatching {
            Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)
        }.getOrDefault(-1)
        return value.takeIf { it >= 0 }
    }

    private fun readFlag(
        context: Context,
        name: String,
    ): Boolean = runCatching {
        File(context.filesDir, name).readText().trim() == "1"
    }.getOrDefault(false)

    @Suppress("DEPRECATION")
    private fun vpnServiceRunning(context: Context): Boolean {
        // ActivityManager.getRunningServices still reports the caller's own
        // services, which is enough to confirm EltetoVpnService itself.
        return runCatching {
            // Any query failure, or a null ActivityManager, counts as not running.
            context.getSystemService(ActivityManager::class.java)
                ?.getRunningServices(Int.MAX_VALUE)
                ?.any { it.service.className == VPN_SERVICE_CLASS_NAME } == true
        }.getOrDefault(false)
    }

    private data class PolicySnapshot(
        val alwaysOn: Boolean,
        val lockdown: Boolean,
    )
}

/*
 * Decides whether VPN guidance is visible for a given VPN state, reading guidance flags from the
 * context and updating the shared VpnGuidance toggles. A connected state, or the kill-switch
 * recovery-limit error, hides guidance and stores the flags. Any other state shows guidance only
 * when it is transitional or an error and a pending flag is set.
 */
package app.session2

import android.content.Context
import app.device.GuidanceFlags
import app.model.VpnState
import kotlinx.coroutines.delay

private suspend fun killSwitchRecoveryJob(context: Context, state: VpnState) {
    val flags = GuidanceFlags.read(context)
    // When connected, the flags are stored and guidance is hidden. After 3000 ms the flags are
    // read again, so changes made during the wait replace the earlier snapshot.
    if (state is VpnState.Connected) {
        VpnGuidance.toggles = flags
        VpnGuidance.setGuidanceVisible(visible = false)
        delay(3000)
        VpnGuidance.toggles = GuidanceFlags.read(context)
        return
    }
    val killSwitchBlockedNote = (state as? VpnState.Error)?.message
    // This is an exact string match: any other error message, even one differing only in case,
    // falls through to the final branch.
    val showKillSwitchWarning = state is VpnState.Error && killSwitchBlockedNote == "Automatic recovery limit reached; network blocked by Kill Switch."
    if (showKillSwitchWarning) {
        VpnGuidance.toggles = VpnGuidance.mergeFlags(flags, VpnGuidance.toggles)
        VpnGuidance.setGuidanceVisible(visible = false)
        return
    }
    // The merged flags are only read here; the stored toggles stay unchanged.
    val (firstPending, secondPending, _) = VpnGuidance.mergeFlags(flags, VpnGuidance.toggles)
    val stoppedActionable = state is VpnState.Error && killSwitchBlockedNote != "Automatic recovery limit reached; network blocked by Kill Switch."
    val showTransitional = state == VpnState.Disconnecting || state == VpnState.Disconnected
    // For example, Disconnected with merged flags (false, true, _) shows guidance, while any other
    // non-error state, or both flags false, hides it.
    VpnGuidance.setGuidanceVisible((showTransitional || stoppedActionable) && (firstPending || secondPending))
}

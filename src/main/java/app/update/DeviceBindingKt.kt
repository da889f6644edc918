package app.update

import app.model.ProfileInfo
import app.session2.BindState
import app.session2.DeviceVerifier
import app.session2.PersistThenClearCoroutine
import app.session2.StateGetter

/**
 * Returns true when the profile's trimmed email is bound, the profile is not a guest, the email
 * contains an `@` and is not a `@device.local` placeholder, a non-blank canary is stored, and
 * [verifyDeviceBinding] accepts the canary for the profile id and email. On success
 * [clearLocalBinding] runs with that email.
 */
internal suspend fun verifyBoundDevice(
    profile: ProfileInfo,
    getCanary: StateGetter,
    verifyDeviceBinding: DeviceVerifier,
    clearLocalBinding: PersistThenClearCoroutine,
): Boolean {
    // The email is trimmed before the checks, and the trimmed value is what gets verified and
    // cleared.
    val email = profile.email.trim().takeIf { candidate ->
        profile.emailBindStatusOf() == BindState.BOUND &&
            !candidate.endsWith("@device.local", ignoreCase = true) &&
            profile.isGuest == false &&
            candidate.contains('@')
    } ?: return false
    // A missing or blank canary fails here, before any verification call.
    val canary = getCanary()?.takeIf { it.isNotBlank() } ?: return false
    if (!verifyDeviceBinding(canary, profile.id, email)) return false
    // The binding is cleared only after verification succeeds. Any earlier false return leaves it
    // untouched.
    clearLocalBinding(email)
    return true
}

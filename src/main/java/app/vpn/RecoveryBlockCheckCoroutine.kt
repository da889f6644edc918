/*
 * Restores the persisted session: it sets killSwitchBlocked, publishes the session, then syncs the
 * controller's persisted state.
 */
package app.vpn

internal suspend fun recoveryBlockCheckCoroutine(owner: DefaultVpnController) {
    val persisted = owner.sessionStore.sessionOrNull()
    // A null session yields false, which clears the block flag.
    owner.killSwitchBlocked = persisted?.lastKnownState == "recovery_blocked"
    VpnStateManager.setSession(persisted)
    owner.syncPersistedState()
}

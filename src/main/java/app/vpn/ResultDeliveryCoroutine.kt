/*
 * Loads the persisted session into VpnStateManager, then has owner publish it.
 */
package app.vpn

internal suspend fun resultDelivery(owner: DefaultVpnController) {
    VpnStateManager.setSession(owner.sessionStore.loadPersistedSession())
    owner.publishPersistedState()
}

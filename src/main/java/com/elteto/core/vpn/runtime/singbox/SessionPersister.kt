/*
 * Publishes a session to the coordinator first, then saves it to the session store, so the
 * in-memory state is updated before the persisted copy.
 */
package com.elteto.core.vpn.runtime.singbox

import com.elteto.core.model.PersistedVpnSession

internal class SessionPersister(
    private val controller: DefaultVpnController,
) : suspend (PersistedVpnSession) -> Unit {
    override suspend fun invoke(session: PersistedVpnSession) {
        VpnRuntimeCoordinator.updateSession(session)
        controller.sessionStore.save(session)
    }
}

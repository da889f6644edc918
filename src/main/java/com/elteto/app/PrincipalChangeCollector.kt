/*
 * Watches session emissions for a change of principal key, keeping the last seen key in a shared
 * ref between calls.
 */
package com.elteto.app

import com.elteto.core.model.SessionState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private class PrincipalChangeCollector(
private val container: AppContainer,
    private val previousPrincipal: Ref.ObjectRef<String?>,
) : FlowCollector<SessionState> {
    override suspend fun emit(value: SessionState) {
        val current = container.currentPrincipalKey()
        // The key comes from the container, not the emitted state, and any change fires the event,
        // including a switch between two users.
        if (current != previousPrincipal.element) EltetoTelemetry.onSignedOut()
        previousPrincipal.element = current
    }
}

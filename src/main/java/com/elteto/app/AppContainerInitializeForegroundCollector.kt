package com.elteto.app

import com.elteto.core.model.SessionState
import com.elteto.core.model.shouldLogOutStoreIdentity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Detects principal changes on each session state and logs the store identity out
 * when the previous principal should no longer be used.
 */
internal class AppContainerInitializeForegroundCollector(
    private val container: AppContainer,
    private val previousPrincipal: Ref.ObjectRef<String?>,
    private val scope: CoroutineScope,
) : FlowCollector<SessionState> {
    /**
     * The ref outlives this call, so the previous principal carries across emissions.
     */
    override suspend fun emit(value: SessionState) {
        // Looked up afresh for each state; the emitted value itself is never inspected.
        val current = container.currentPrincipalKey()
        // On the first emission, the previous principal is whatever the ref started with.
        if (shouldLogOutStoreIdentity(previousPrincipal.element, current)) {
            // Log-out failures are ignored; the new principal is remembered either way.
            runCatching { container.storefrontClient.logOut() }
        }
        previousPrincipal.element = current
    }
}

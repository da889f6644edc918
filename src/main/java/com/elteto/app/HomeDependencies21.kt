/*
 * Suspending function that takes a session state and a server but does nothing.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.SessionState

internal suspend fun dispatchPublicTunnelProfileSelected(
    state: SessionState,
    server: GroupedServer
) {}

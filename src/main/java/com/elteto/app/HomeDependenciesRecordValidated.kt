/*
 * Wraps the recent connection history as a suspend function value, passing each session state and
 * grouped server straight to its validated-connection record.
 */
package com.elteto.app

import com.elteto.core.model.GroupedServer
import com.elteto.core.model.SessionState

/** Records a validated connection in the recent history. */
internal class HomeDependenciesRecordValidated(
    private val history: RecentConnectionHistory,
) : suspend (SessionState, GroupedServer) -> Unit {
    override suspend fun invoke(state: SessionState, server: GroupedServer) =
        history.recordValidated(state, server)
}

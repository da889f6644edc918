/*
 * Feeds each session change into recent connection history, ignoring I/O failures so that session
 * collection keeps running.
 */
package com.elteto.app

import com.elteto.core.model.SessionState
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

private class SessionHistoryCollector(private val container: AppContainer) : FlowCollector<SessionState> {
    override suspend fun emit(value: SessionState) {
        try {
            container.recentConnectionHistory.onSessionChanged(value)
        } catch (e: CancellationException) {
            throw e
        } catch (_: IOException) {
            // Failing to persist the history must not break session observation.
        }
    }
}

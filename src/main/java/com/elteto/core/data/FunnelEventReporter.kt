/*
 * Single-method reporter of funnel events, usable as a lambda; reportForSession ignores the
 * session by default and calls report.
 */
package com.elteto.core.data

import com.elteto.core.model.FunnelEvent
import com.elteto.core.network.RequestSessionSnapshot

fun interface FunnelEventReporter {
    fun report(event: FunnelEvent)

    fun reportForSession(
        event: FunnelEvent,
        session: RequestSessionSnapshot?,
    ) {
        report(event)
    }
}

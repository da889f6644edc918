/*
 * Funnel event reporter whose report ignores every event it receives.
 */
package com.elteto.core.data

import com.elteto.core.model.FunnelEvent

object NoOpFunnelEventReporter : FunnelEventReporter {
    override fun report(event: FunnelEvent) = Unit
}

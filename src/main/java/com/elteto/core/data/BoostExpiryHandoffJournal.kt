/*
 * Contract for tracking a boost-expiry handoff per source key through three calls: preparing it
 * from a proposed delivery state, marking it presented, and acknowledging it.
 */
package com.elteto.core.data

import com.elteto.core.model.BoostExpiryDeliveryState

/**
 * Tracks boost-expiry handoffs by source key.
 */
internal interface BoostExpiryHandoffJournal {
    fun prepareHandoff(sourceKey: String, proposed: BoostExpiryDeliveryState): BoostExpiryDeliveryState

    fun markHandoffPresented(sourceKey: String)

    fun acknowledgeHandoff(sourceKey: String)
}

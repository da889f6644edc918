/*
 * Applies a pending offer to the auth context: it reads the stored offer id and authority, stops
 * if the recovery version changed meanwhile, and clears an id that is not a UUID.
 */
package app.session2

import kotlinx.coroutines.flow.first

class ConnectionRecovery(
    private val manager: AuthContext,
    private val expectedVersion: Long
) {
    suspend fun run() {
        try {
            val offerId = manager.offerStore.storage.pendingOfferId.first()
            val authority = manager.authorityLoader()
            if (expectedVersion != manager.recoveryVersion) return

            val offer = OfferUtils.parseOffer(offerId) ?: return
            if (!OfferUtils.isUuid(offer.id)) {
                manager.offerStore.setPendingOfferId(null)
                return
            }

            manager.applyOffer(offer, authority)
        } finally {
            // Runs even after early returns or exceptions, clearing the running flag and
            // restarting recovery if another run was queued meanwhile.
            finish(manager)
        }
    }

    private fun finish(manager: AuthContext) {
        manager.recoveryRunning = false
        if (manager.recoveryPending) {
            manager.recoveryPending = false
            manager.startRecovery()
        }
    }
}

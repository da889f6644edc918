/*
 * Decides whether a session persisted before ownership tracking may be restored, returning a copy
 * marked manual runtime ownership, or null.
 */
package com.elteto.core.model

object VpnLegacyRecoveryPolicy {
  /**
   * Migrates only unambiguous pre-ownership manual sessions to manual runtime ownership. Any
   * other session yields null.
   */
  fun sessionForRecovery(session: PersistedVpnSession): PersistedVpnSession? {
    // A user or traffic-exhaustion stop, pending compensation, disallowed restore, or any
    // free-shared or boost tie rejects the session.
    if (session.userInitiatedDisconnect ||
        session.trafficExhaustionDisconnect ||
        session.pendingCompensation ||
        !session.autoReconnectAllowed ||
        !session.restoreAfterProcessDeath ||
        session.freeShared ||
        session.automaticPool == "free_shared" ||
        session.automaticPool == "boost" ||
        session.boostConnectionGeneration != null ||
        session.config.boostConnectionBinding != null
    ) {
      return null
    }
    // The automatic pool is cleared, since manual ownership replaces it.
    return session.copy(connectionOwnership = VpnConnectionOwnership.MANUAL_RUNTIME, automaticPool = null)
  }
}

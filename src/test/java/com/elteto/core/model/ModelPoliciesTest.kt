/*
 * Checks pure model policy functions with plain JUnit and no Android runtime: the app update
 * decision, boost recovery record parsing, auto-connect candidates turned into servers, how
 * premium access overrides exhausted traffic, and which persisted VPN sessions can be recovered or
 * count toward the free quota. Each test feeds hand-made values and asserts the result.
 */
package com.elteto.core.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelPoliciesTest {
    @Test
    fun appVersionDecisionForcesBelowMinimumAndOffersBelowLatest() {
        // 2.2.11 is below the 2.2.12 minimum, so the update is forced even though force is false.
        assertEquals(AppVersionDecision.FORCE, appVersionDecision("2.2.11", latest = "2.3.0", minimum = "2.2.12", force = false))
        // At or above the 2.0 minimum but below the 2.3.0 latest, the update is only offered.
        assertEquals(AppVersionDecision.OPTIONAL, appVersionDecision("2.2.11", latest = "2.3.0", minimum = "2.0", force = false))
        // A latest of 2.2.11-beta is not treated as newer than 2.2.11, so nothing is offered.
        assertEquals(AppVersionDecision.NONE, appVersionDecision("2.2.11", latest = "2.2.11-beta", minimum = null, force = false))
        // An unparseable current version ignores force and minimum.
        assertEquals(AppVersionDecision.NONE, appVersionDecision("dev", latest = null, minimum = "9.0", force = true))
    }

    @Test
    fun boostRecoveryBindingParsesOnlyAWellFormedRecord() {
        val raw = """{"lease_id":"l1","grant_id":"g1","connection_generation":3,"product":"p","environment":"prod","expires_at":"2026-01-01T00:00:00Z"}"""
        val binding = parseBoostRecoveryBinding(raw)!!
        // expires_at is parsed into epoch milliseconds.
        assertEquals(1767225600000L, binding.recoveryExpiresAtMillis)
        // Only connection_generation contains the digit 3, so this turns it into a string, and the
        // record is rejected.
        assertNull(parseBoostRecoveryBinding(raw.replace("3", "\"3\"")))
    }

    @Test
    fun autoConnectCandidateBecomesAnOnlineFreeSharedServer() {
        val server = SharedNodeAutoConnectCandidate("n42", "DE", 3, "Node 3").toTransientGroupedServer()
        // The transient server id is the node id behind an auto-connect prefix.
        assertEquals("auto-connect:n42", server.id)
        assertTrue(server.isFreeShared)
        assertEquals("n42", server.preferredAndroidProtocol?.nodeId)
        // The display name joins country and label with a middle dot.
        assertEquals("DE · Node 3", server.display?.localizedFullName)
    }

    @Test
    fun premiumAccessOverridesLocalTrafficExhaustion() {
        val exhausted = TrafficSyncState(cachedTrafficIsExhausted = true)
        val free = resolvePremiumAccessSnapshot(SubscriptionState(), exhausted)
        // With no subscription, cached exhausted traffic stays exhausted and premium servers stay
        // locked.
        assertTrue(free.shouldTreatTrafficAsExhausted)
        assertTrue(free.shouldLockPremiumServers)
        val plan = SubscriptionState(
            cachedPremiumAccessSource = PremiumAccessSource.BACKEND_PLAN,
            cachedPremiumExpiresAt = "2999-01-01T00:00:00Z",
        )
        assertFalse(resolvePremiumAccessSnapshot(plan, exhausted).shouldTreatTrafficAsExhausted)
        // An expired plan gives no access.
        val expired = plan.copy(cachedPremiumExpiresAt = "2000-01-01T00:00:00Z")
        assertTrue(resolvePremiumAccessSnapshot(expired, exhausted).shouldTreatTrafficAsExhausted)
    }

    @Test
    fun freeSharedAndBoostTracesBlockLegacyRecoveryAndFreeQuota() {
        val manual = PersistedVpnSession("srv-de-1", "Frankfurt 1", "de1", VpnNodeConfig("de1", "Frankfurt 1", "de1.example", 443))
        // A plain manual session is recovered with manual runtime ownership.
        assertEquals(VpnConnectionOwnership.MANUAL_RUNTIME, VpnLegacyRecoveryPolicy.sessionForRecovery(manual)?.connectionOwnership)
        assertTrue(manual.countsTowardFreeQuota)
        // A free shared session is never recovered by the legacy policy.
        assertNull(VpnLegacyRecoveryPolicy.sessionForRecovery(manual.copy(freeShared = true)))
        // A session from the boost automatic pool does not count toward the free quota.
        assertFalse(manual.copy(automaticPool = "boost").countsTowardFreeQuota)
    }
}

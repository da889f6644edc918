/*
 * On each emission, compares the remembered session with the current snapshot and, when the
 * authority generation differs, stores the snapshot, cancels pending and running reads and resets
 * per-session UI state; profile, devices, traffic and communication preferences are cleared only
 * when type or authority id changed.
 */
package com.elteto.app

import com.elteto.core.model.SessionState
import com.elteto.core.model.TrafficSyncState
import com.elteto.core.network.isSameAuthorityGeneration
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class SessionStateCollector(
    private val viewModel: AccountViewModel,
) : FlowCollector<SessionState> {
    override suspend fun emit(state: SessionState) {
        val currentSession = viewModel.sessionSnapshots.currentSessionSnapshot()
        // A new authority generation drops pending reads and resets state tied to the previous one.
        if (!isSameAuthorityGeneration(viewModel.observedSession, currentSession)) {
            // A generation change with the same type and authority id keeps account data but still
            // resets banners, loading flags and billing fields below.
            val accountIdentityChanged =
                viewModel.observedSession.type != currentSession.type ||
                    viewModel.observedSession.authorityId != currentSession.authorityId
            // Stored before the resets, so a later emission in the same generation skips this
            // block.
            viewModel.observedSession = currentSession
            viewModel.pendingReads.clear()
            // Every job present is cancelled and then removed, leaving readJobs empty for the new
            // generation.
            viewModel.readJobs.values.toList().forEach { it.cancel() }
            viewModel.readJobs.clear()
            viewModel.serviceReadRetryJob?.cancel()
            viewModel.lastNoticeCode = null
            // update applies the copy atomically against the latest value, unlike the plain
            // assignments in the other collectors.
            viewModel.mutableUiState.update { current ->
                current.copy(
                    profile = if (accountIdentityChanged) null else current.profile,
                    devices = if (accountIdentityChanged) emptyList() else current.devices,
                    deviceCount = if (accountIdentityChanged) 0 else current.deviceCount,
                    deviceLimit = if (accountIdentityChanged) 0 else current.deviceLimit,
                    trafficSyncState = if (accountIdentityChanged) TrafficSyncState() else current.trafficSyncState,
                    directCheckout = current.directCheckout.copy(loading = false),
                    profileLoading = false,
                    trialBanner = null,
                    launchOfferNoticeEligible = false,
                    renewalWarning = null,
                    communicationPreferences = if (accountIdentityChanged) null else current.communicationPreferences,
                    privateProvisioningNotice = null,
                    referralState = null,
                    billingHealth = null,
                    paymentIntegrityEnforcing = false,
                    restoreInProgress = false,
                )
            }
        }
    }
}

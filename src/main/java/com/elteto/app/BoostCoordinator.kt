package com.elteto.app

import android.os.SystemClock
import com.elteto.core.data.BoostRepository
import com.elteto.core.data.BoostSnapshotState
import com.elteto.core.model.BoostAdSessionTicket
import com.elteto.core.model.BoostExpiryDeliveryState
import com.elteto.core.model.BoostFallbackEvent
import com.elteto.core.vpn.api.ConnectionRecoveryExecution
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal class BoostCoordinator(
    private val repository: BoostRepository,
    private val adPresenter: BoostAdPresenter,
    private val localStore: BoostLocalStore,
    private val handoffJournal: BoostHandoffJournal?,
    private val onPrincipalChanged: (BoostCoordinator, String?, String?) -> Unit,
    private val elapsedRealtime: () -> Long = SystemClock::elapsedRealtime,
    private val currentTimeMillis: () -> Long = System::currentTimeMillis,
) {
    private val snapshotCollector = object : FlowCollector<BoostSnapshotState> {
        override suspend fun emit(value: BoostSnapshotState) = publish()
    }

    private suspend fun collectPrincipalChanges(changes: Flow<BoostRefreshReadiness>) {
        var previous: String? = null
        changes
            .distinctUntilChanged()
            .collectLatest { value ->
                onPrincipalChanged(this, previous, value.principal)
                // Recorded before refresh runs, because collectLatest cancels this block when a
                // newer value arrives.
                previous = value.principal
                // Refresh needs all three conditions; otherwise the current state is only
                // republished.
                if (value.foregroundInitialized && value.principal != null && value.enabled) {
                    refresh()
                } else {
                    publish()
                }
            }
    }

    private suspend fun confirmSettlement(
        sessionId: String,
        authority: OperationAuthority,
    ) {
        // onSettled runs only when polling reports settlement.
        if (pollUntilSettled(sessionId, authority)) onSettled(authority)
    }

    private suspend fun settledInWindow(
        sessionId: String,
        authority: OperationAuthority,
    ): Boolean = pollUntilSettled(sessionId, authority)

    // The authority is rechecked before and after each durable write.
    private suspend fun deliverFallback(
        authority: OperationAuthority,
        bindingDurable: Ref.BooleanRef,
        key: String,
        durableHandoff: Ref.BooleanRef,
        event: Ref.ObjectRef<BoostFallbackEvent>,
        shown: BoostExpiryDeliveryState,
    ) {
        requireCurrentAuthority(authority)
        if (handoffJournal != null && bindingDurable.element) {
            try {
                handoffJournal.markHandoffPresented(key)
            } catch (error: CancellationException) {
                // Cancellation is rethrown so it ends the operation instead of being logged as a
                // write failure.
                throw error
            } catch (error: Exception) {
                // A failed journal write clears the durable flag but does not skip the local-store
                // update below, so delivery still gets recorded locally.
                durableHandoff.element = false
                logHandoffFailure(error)
            }
        }
        requireCurrentAuthority(authority)
        try {
            // A null result from the store keeps the event already held.
            event.element = localStore.updateFallbackDelivery(event.element, shown) ?: event.element
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Any store failure also marks the handoff as not durable, so the caller cannot treat
            // it as persisted.
            durableHandoff.element = false
            logHandoffFailure(error)
        }
        requireCurrentAuthority(authority)
    }

    private suspend fun allowPassive(kind: String): Boolean =
        try {
            repository.allowPassivePrompt(kind)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Any other failure denies the passive prompt.
            false
        }

    private suspend fun refreshAfterConnectReport(
        execution: ConnectionRecoveryExecution?,
        authority: OperationAuthority,
    ) {
        // A null execution skips this check.
        execution?.requireCurrent()
        requireActiveAuthority(authority)
        refresh()
    }

    private suspend fun isAdReady(ticket: BoostAdSessionTicket): Boolean = adPresenter.prepare(ticket.adUnitId)
}

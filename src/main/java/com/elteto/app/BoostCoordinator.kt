package com.elteto.app

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import com.elteto.core.data.BoostEventOutbox
import com.elteto.core.data.BoostRepository
import com.elteto.core.data.BoostResult
import com.elteto.core.data.BoostSnapshotState
import com.elteto.core.model.BOOST_AD_POLL_INTERVAL_MILLIS
import com.elteto.core.model.BoostActivation
import com.elteto.core.model.BoostAdSessionTicket
import com.elteto.core.model.BoostClientGate
import com.elteto.core.model.BoostErrorCodes
import com.elteto.core.model.BoostExpiryDeliveryState
import com.elteto.core.model.BoostFallbackEvent
import com.elteto.core.model.BoostGrantStatus
import com.elteto.core.model.BoostRecoveryRecord
import com.elteto.core.model.ConnectReportSummary
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.MonetizationTriggers
import com.elteto.core.model.PendingTrafficDisconnectReport
import com.elteto.core.model.ServerProtocolEntry
import com.elteto.core.model.VpnTrafficSnapshot
import com.elteto.core.model.activationStartsTimer
import com.elteto.core.model.estimateServerNowMillis
import com.elteto.core.model.isBoostAdEntryVisible
import com.elteto.core.model.resolveBoostHomeStatus
import com.elteto.core.model.shouldAutoActivateFirstExperience
import com.elteto.core.network.toDomain
import com.elteto.core.storage.BoostLocalStore
import com.elteto.core.vpn.api.ConnectionRecoveryExecution
import com.elteto.core.vpn.api.ConnectionRecoveryExecutionContext
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update

internal class BoostCoordinator(
    private val repository: BoostRepository,
    private val adPresenter: BoostAdPresenter,
    private val localStore: BoostLocalStore,
    private val handoffJournal: BoostEventOutbox?,
    private val onPrincipalChanged: (BoostCoordinator, String?, String?) -> Unit,
    private val elapsedRealtime: () -> Long = SystemClock::elapsedRealtime,
    private val currentTimeMillis: () -> Long = System::currentTimeMillis,
) {
    /** The principal and generation one operation started under; see requireCurrentAuthority. */
    class OperationAuthority internal constructor(
        internal val principal: String?,
        internal val generation: Long,
    )

    private val mutableUi = MutableStateFlow(BoostUiModel())
    val ui: StateFlow<BoostUiModel> = mutableUi.asStateFlow()

    @Volatile
    private var principal: String? = null

    // Bumped when the principal changes, so operations begun before the change stop.
    @Volatile
    private var generation = 0L

    // The heavy-traffic prompts asked in this process.
    private val heavyTrafficAttempts = mutableListOf<HeavyTrafficAttempt>()

    fun currentAuthority(): OperationAuthority = OperationAuthority(principal, generation)

    /** Throws CancellationException once the principal changed after authority was taken. */
    fun requireCurrentAuthority(authority: OperationAuthority) {
        if (authority.generation != generation || authority.principal != principal) {
            throw CancellationException("Boost operation belongs to an earlier principal.")
        }
    }

    /** Binds later operations to principal; a change drops the state of the previous one. */
    fun onPrincipal(value: String?) {
        if (value == principal) return
        principal = value
        generation += 1
        repository.clear()
        mutableUi.value = BoostUiModel()
    }

    suspend fun refresh() {
        val authority = currentAuthority()
        repository.refresh()
        requireCurrentAuthority(authority)
        publish()
    }

    fun setActivating(activating: Boolean, authority: OperationAuthority) {
        requireCurrentAuthority(authority)
        mutableUi.update { it.copy(activating = activating) }
    }

    fun clearMessage(authority: OperationAuthority) {
        requireCurrentAuthority(authority)
        mutableUi.update { it.copy(message = null) }
    }

    /** Claims the first-experience grant and returns its id, or null when none was granted. */
    suspend fun claimFirstExperience(): String? {
        val result = repository.claimFirstExperience()
        publish()
        return (result as? BoostResult.Success)?.value?.grantId
    }

    /** The nodes the current boost may run on. */
    fun allowedNodeIds(): List<String> = repository.state.value.snapshot?.allowedNodeIds.orEmpty()

    /**
     * The lease an automatic connection may take: the active grant, the nodes it allows and its
     * expiry, under this principal; null without an active grant or any node.
     */
    fun automaticLeaseSelection(): BoostAutomaticLease? {
        val current = repository.state.value.snapshot?.current?.takeIf { it.status == BoostGrantStatus.ACTIVE } ?: return null
        val nodes = allowedNodeIds().takeIf { it.isNotEmpty() } ?: return null
        return BoostAutomaticLease(current.grantId, nodes, current.expiresAtMillis ?: return null, currentAuthority())
    }

    /** [lease] still holds: taken under this principal (else the operation stops) and not run out by the server's clock. */
    fun isLeaseCurrent(lease: BoostAutomaticLease): Boolean {
        requireCurrentAuthority(lease.authority)
        return serverNowMillis() < lease.expiresAtMillis
    }

    /**
     * True once, for the first quick connect on this device, when the backend auto-activates the
     * first-experience boost: that connect claims it and connects through its lease.
     */
    fun autoActivatesFirstQuickConnect(): Boolean {
        val first = !localStore.isFirstQuickConnectIntentUsed()
        localStore.markFirstQuickConnectIntentUsed()
        return shouldAutoActivateFirstExperience(repository.state.value.snapshot, gate(), first)
    }

    /** Activating [grantId] now starts its timer: the backend says so, or it was tried before or runs. */
    fun activationStartsTimer(grantId: String): Boolean =
        activationStartsTimer(repository.state.value.snapshot, grantId, localStore.attemptedActivationGrantIds(principal))

    /** The generation of the next boost connection, from the device's counter. */
    fun nextConnectionGeneration(): Long = localStore.nextConnectionGeneration()

    /**
     * Activates [grantId] on [nodeId] for [connectionGeneration], recorded as attempted first; null
     * when no lease was given, and the card tells what the backend's code means.
     */
    suspend fun activate(grantId: String, nodeId: String, connectionGeneration: Long): BoostActivation? {
        localStore.markActivationAttempted(grantId, principal)
        val result = repository.activate(grantId, nodeId, connectionGeneration)
        publish()
        val activation = (result as? BoostResult.Success)?.value
        if (activation == null) {
            showMessage(
                when ((result as? BoostResult.Failure)?.code) {
                    BoostErrorCodes.RECOVERY_UNAVAILABLE -> BoostMessage.RECOVERY_UNAVAILABLE
                    BoostErrorCodes.NODE_PROVISION_FAILED -> BoostMessage.NODE_UNAVAILABLE
                    else -> BoostMessage.ACTIVATION_FAILED
                },
            )
        }
        return activation
    }

    /**
     * Keeps the lease's recovery where the VPN service reads it: the service waits on it while the
     * lease runs, then falls back to one of its candidates or stops. Times become elapsed-realtime.
     */
    fun recordRecovery(activation: BoostActivation, server: GroupedServer, connectionGeneration: Long): BoostRecoveryRecord {
        val state = repository.state.value
        val grantId = activation.lease.grantId ?: activation.recovery.grantId
        val grants = listOfNotNull(state.snapshot?.current) + state.snapshot?.queued.orEmpty()
        return BoostRecoveryRecord(
            rawRecovery = activation.recovery.rawJson,
            grantId = grantId,
            leaseId = activation.lease.leaseId,
            connectionGeneration = connectionGeneration,
            leaseNodeId = activation.nodeId,
            recoveryExpiresAtElapsedMillis = elapsedAt(activation.recovery.expiresAtMillis),
            leaseExpiresAtElapsedMillis = elapsedAt(activation.lease.expiresAtMillis),
            activationDeadlineElapsedMillis = elapsedAt(activation.lease.activationDeadlineMillis),
            candidates = activation.recovery.candidates.mapNotNull { candidate ->
                candidate.config.toDomain(
                    server.copy(host = candidate.host),
                    ServerProtocolEntry(candidate.protocol, candidate.nodeId, candidate.port, "online"),
                )
            },
            firstExperience = grants.any { it.grantId == grantId && it.source == "first_experience" },
        ).also(localStore::writeRecovery)
    }

    fun showMessage(message: BoostMessage) {
        mutableUi.update { it.copy(message = message) }
    }

    /** Until when the connect report of a lease's tunnel may be retried: the lease's activation deadline. */
    fun pendingActivationDeadlineElapsedMillis(nodeId: String, connectionGeneration: Long?): Long? =
        localStore.readRecovery()
            ?.takeIf { it.leaseNodeId == nodeId && it.connectionGeneration == connectionGeneration && it.leaseExpiresAtElapsedMillis == null }
            ?.activationDeadlineElapsedMillis

    /** An authority taken before the app restored its signed-in session stands for the restored principal. */
    fun authorityAfterSessionRestore(authority: OperationAuthority): OperationAuthority =
        if (authority.principal == null && principal != null && authority.generation + 1 == generation) currentAuthority() else authority

    /**
     * The connect report of a lease's tunnel names the lease this device activated on [expectedNodeId];
     * the lease's expiry it gives then holds the recovery instead of the activation deadline.
     */
    fun confirmBoostConnectReport(expectedNodeId: String, expectedGeneration: Long, summary: ConnectReportSummary): Boolean {
        val lease = summary.boostLease ?: return false
        val record = localStore.readRecovery() ?: return false
        val confirmed = lease.leaseId == record.leaseId && record.leaseNodeId == expectedNodeId && record.connectionGeneration == expectedGeneration &&
            (lease.nodeId ?: expectedNodeId) == expectedNodeId && (lease.connectionGeneration ?: expectedGeneration) == expectedGeneration
        if (confirmed) elapsedAt(lease.expiresAtMillis)?.let { localStore.updateLeaseExpiry(lease.leaseId, it) }
        return confirmed
    }

    /** A plain connection was reported; a lease the backend names on it is reloaded into the card. */
    suspend fun onConnectReported(summary: ConnectReportSummary) {
        if (summary.boostLease != null && principal != null) refreshAfterConnectReport(ConnectionRecoveryExecutionContext.current, currentAuthority())
    }

    /** The lease's node failed its connect report. */
    fun flagNodeUnavailable(authority: OperationAuthority) {
        requireCurrentAuthority(authority)
        showMessage(BoostMessage.NODE_UNAVAILABLE)
    }

    /** The free node the VPN service moved a boost connection to, while its record waits to be taken. */
    fun fallbackNodeId(): String? = localStore.peekFallbackEvent()?.takeIf { it.succeeded }?.fallbackNodeId

    /** The card's countdown tick: the status again at the estimated server time. */
    suspend fun tick() = publish()

    /** The card showed an ad outcome long enough. */
    fun acknowledgeAdPhase() {
        mutableUi.update { it.copy(adPhase = BoostAdPhase.IDLE) }
    }

    /**
     * Takes the VPN service's record of a boost lease it left while the app was away: [stage] keeps
     * the ended boost connection's disconnect report first, so the report outlives the record. The
     * card then tells a failed fallback or a lease that never activated, and the boost state is
     * reloaded. Null when there is no record, or another caller took it first.
     */
    suspend fun consumeFallback(stage: suspend (PendingTrafficDisconnectReport) -> Unit): BoostFallbackEvent? {
        val authority = currentAuthority()
        val peeked = localStore.peekFallbackEvent() ?: return null
        peeked.endedConnection?.let { stage(it) }
        requireCurrentAuthority(authority)
        // A lease that ran has ended: its expiry paywall is handed to Home before the record goes.
        val event = if (peeked.activationTimedOut) peeked else handOffExpiryPaywall(authority, peeked)
        val consumed = localStore.consumeFallbackEvent(event) ?: return null
        when {
            consumed.activationTimedOut -> showMessage(BoostMessage.ACTIVATION_TIMEOUT)
            !consumed.succeeded -> showMessage(BoostMessage.FALLBACK_FAILED)
        }
        refreshBoostQuietly()
        return consumed
    }

    /**
     * The heavy-traffic prompt: once the connection [foregroundConnectionKey] has moved the
     * trigger's threshold, the backend is asked for a passive "heavy_traffic" prompt; when it allows
     * one and [currentConnectionKey] still holds, Home opens the heavy-traffic paywall. One ask per
     * connection, at most the trigger's count per boost period, spaced by its window. Nothing
     * without a connection, a threshold or the boost state, or while a paid plan is active.
     */
    suspend fun observeHeavyTraffic(
        foregroundConnectionKey: String?,
        traffic: VpnTrafficSnapshot,
        triggers: MonetizationTriggers?,
        currentConnectionKey: () -> Boolean,
    ) {
        val connection = foregroundConnectionKey ?: return
        val threshold = triggers?.heavyTrafficThresholdBytes ?: return
        if (traffic.totalBytesSent + traffic.totalBytesReceived < threshold) return
        val authority = currentAuthority()
        val snapshot = repository.state.value.snapshot ?: return
        if (authority.principal == null || snapshot.paidActive) return
        val period = snapshot.period?.id.orEmpty()
        val now = elapsedRealtime()
        val asked = heavyTrafficAttempts.filter { it.generation == authority.generation && it.period == period }
        if (asked.any { it.connection == connection }) return
        if (triggers.heavyTrafficPerPeriodMax?.let { asked.size >= it } == true) return
        val windowMillis = triggers.heavyTrafficWindowSec?.times(1_000L)
        if (windowMillis != null && asked.any { now - it.atElapsedMillis < windowMillis }) return
        heavyTrafficAttempts += HeavyTrafficAttempt(period, connection, authority.generation, now)
        if (!allowPassive(HEAVY_TRAFFIC_PROMPT)) return
        requireCurrentAuthority(authority)
        if (!currentConnectionKey()) return
        mutableUi.update { it.copy(pendingHeavyTrafficPaywall = true) }
    }

    /**
     * Once per ended lease (the journal keeps a presented handoff across a crash before the record
     * goes): a first-experience expiry is recorded as the backend's prompt, the paywall request is
     * raised for Home, and the handoff is marked presented. Returns the record as it now stands.
     */
    private suspend fun handOffExpiryPaywall(authority: OperationAuthority, event: BoostFallbackEvent): BoostFallbackEvent {
        val key = "${event.leaseId}:${event.connectionGeneration}"
        val proposed = event.deliveryState ?: BoostExpiryDeliveryState(currentTimeMillis(), authority.principal)
        val bindingDurable = Ref.BooleanRef()
        val state = try {
            handoffJournal?.prepareHandoff(key, proposed)?.also { bindingDurable.element = true } ?: proposed
        } catch (error: Exception) {
            logHandoffFailure(error)
            proposed
        }
        if (state.cardPresented) return event
        if (event.firstExperience) handoffJournal?.enqueuePrompt(UUID.nameUUIDFromBytes(key.toByteArray()).toString())
        mutableUi.update { it.copy(pendingExpiryPaywall = ExpiryPaywallRequest(event.firstExperience)) }
        val held = Ref.ObjectRef<BoostFallbackEvent>().apply { element = event }
        val durableHandoff = Ref.BooleanRef().apply { element = bindingDurable.element }
        deliverFallback(authority, bindingDurable, key, durableHandoff, held, state.copy(cardPresented = true))
        return held.element
    }

    /** Home took the boost-expiry paywall. */
    fun consumeExpiryPaywall() {
        mutableUi.update { it.copy(pendingExpiryPaywall = null) }
    }

    /** Home took the heavy-traffic paywall. */
    fun consumeHeavyTrafficPaywall() {
        mutableUi.update { it.copy(pendingHeavyTrafficPaywall = false) }
    }

    /** Shows a rewarded ad for a boost grant and waits for the backend to settle its session. */
    suspend fun watchAd(activity: Activity, placement: String) {
        val authority = currentAuthority()
        mutableUi.update { it.copy(adPhase = BoostAdPhase.PREPARING) }
        val ticket = (repository.createAdSession(UUID.randomUUID().toString()) as? BoostResult.Success)?.value
        requireCurrentAuthority(authority)
        if (ticket == null || !isAdReady(ticket)) {
            mutableUi.update { it.copy(adPhase = BoostAdPhase.UNAVAILABLE) }
            return
        }
        mutableUi.update { it.copy(adPhase = BoostAdPhase.PLAYING) }
        val result = adPresenter.present(activity, ticket.userIdentifier, ticket.ssvCustomData, ticket.adUnitId)
        requireCurrentAuthority(authority)
        if (result != RewardedAdPresentResult.Completed) {
            mutableUi.update { it.copy(adPhase = BoostAdPhase.NOT_COMPLETED) }
            return
        }
        Log.i("EltetoBoost", "boost ad completed placement=$placement")
        mutableUi.update { it.copy(adPhase = BoostAdPhase.CONFIRMING) }
        confirmSettlement(ticket.session.sessionId, authority)
    }

    private fun gate() = BoostClientGate(
        capabilityDeclared = BoostBuildPolicy.declaresCapability,
        adsSupported = BoostBuildPolicy.adsSupported,
        adConsentAllowed = false,
        rejectedByBackend = repository.state.value.rejectedByBackend,
    )

    /** The backend's clock, estimated from the snapshot's server time; the device's without one. */
    private fun serverNowMillis(): Long = repository.state.value.let { state ->
        estimateServerNowMillis(state.snapshot?.serverTimeMillis, state.receivedElapsedMillis, elapsedRealtime()) ?: currentTimeMillis()
    }

    /** The elapsed-realtime moment of a backend time. */
    private fun elapsedAt(epochMillis: Long?): Long? = epochMillis?.let { elapsedRealtime() + it - serverNowMillis() }

    private suspend fun publish() {
        val state = repository.state.value
        val gate = gate()
        val serverNow = estimateServerNowMillis(
            state.snapshot?.serverTimeMillis,
            state.receivedElapsedMillis,
            elapsedRealtime(),
        )
        mutableUi.update {
            it.copy(
                status = resolveBoostHomeStatus(state.snapshot, gate, serverNow, state.adHiddenUntilMillis),
                adButtonVisible = isBoostAdEntryVisible(state.snapshot, gate, serverNow, state.adHiddenUntilMillis),
            )
        }
    }

    // Polls the ad session until it settles (true) or is abandoned or gone (false).
    private suspend fun pollUntilSettled(sessionId: String, authority: OperationAuthority): Boolean {
        while (true) {
            val session = (repository.getAdSession(sessionId) as? BoostResult.Success)?.value
            requireCurrentAuthority(authority)
            when {
                session == null || session.isAbandoned -> return false
                session.isSettled -> return true
            }
            delay(BOOST_AD_POLL_INTERVAL_MILLIS)
        }
    }

    private suspend fun onSettled(authority: OperationAuthority) {
        refresh()
        requireCurrentAuthority(authority)
        mutableUi.update { it.copy(adPhase = BoostAdPhase.GRANTED_AVAILABLE) }
    }

    private fun requireActiveAuthority(authority: OperationAuthority) {
        requireCurrentAuthority(authority)
        if (authority.principal == null) throw CancellationException("Boost operation has no principal.")
    }

    private fun logHandoffFailure(error: Exception) {
        Log.w("EltetoBoost", "boost expiry handoff not recorded", error)
    }

    private val snapshotCollector = object : FlowCollector<BoostSnapshotState> {
        override suspend fun emit(value: BoostSnapshotState) = publish()
    }

    internal suspend fun collectPrincipalChanges(changes: Flow<BoostRefreshReadiness>) {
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

    private data class HeavyTrafficAttempt(
        val period: String,
        val connection: String,
        val generation: Long,
        val atElapsedMillis: Long,
    )

    private companion object {
        const val HEAVY_TRAFFIC_PROMPT = "heavy_traffic"
    }
}

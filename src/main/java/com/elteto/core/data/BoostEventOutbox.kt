/*
 * Stores boost-expiry events (a first-expiry prompt or a shown expiry card) in the delivery store
 * under the owner of the session that produced them, then sends them to the API and acknowledges
 * them. The enqueue methods stage a delivery and signal a conflated wake channel. The loop from
 * start drains pending signals, flushes, then waits up to 30 seconds for the next signal. A flush
 * sends only deliveries whose owner matches the current session and acknowledges one only after
 * its call returns. On failure it reports to onFailure and leaves the delivery pending for a later
 * pass.
 */
package com.elteto.core.data

import com.elteto.core.model.BoostExpiryDeliveryState
import com.elteto.core.model.FunnelEvent
import com.elteto.core.model.FunnelEventName
import com.elteto.core.network.BoostDeliveryRequestContext
import com.elteto.core.network.BoostDeliverySessionPolicy
import com.elteto.core.network.BoostPromptRequestDto
import com.elteto.core.network.ClientActivityRequestDto
import com.elteto.core.network.ClientAnalyticsInstallId
import com.elteto.core.network.ConnectionRecoveryRequestContext
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.EltetoApiService
import com.elteto.core.storage.BoostDelivery
import com.elteto.core.storage.BoostDeliveryStore
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BoostEventOutbox internal constructor(
    private val store: BoostDeliveryStore,
    internal val apiService: EltetoApiService,
    private val sessions: RequestSessionSnapshotProvider,
    private val nowMillis: () -> Long = System::currentTimeMillis,
    private val onFailure: (Throwable) -> Unit = {},
) : BoostExpiryHandoffJournal {

    // Serialises flush passes, so the start loop and direct callers of flush never run a pass at
    // the same time.
    private val flushMutex = Mutex()

    fun enqueuePrompt(
        eventId: String,
        expectedSession: RequestSessionSnapshot? = null,
        occurredAtMillis: Long = nowMillis(),
    ) {
        // UUID.fromString throws on malformed input, and the round trip rejects non-canonical
        // forms such as uppercase hex, because toString yields lowercase.
        require(UUID.fromString(eventId).toString() == eventId)
        // A session with no owner fails as a CancellationException, so a calling coroutine treats
        // it as cancellation rather than as an error.
        val owner = owner(enqueueSession(expectedSession))
            ?: throw CancellationException("Boost event requires a usable original session.")
        store.stage(
            BoostDelivery(
                eventId = eventId,
                owner = owner,
                occurredAtMillis = occurredAtMillis,
                promptKind = FIRST_EXPIRY,
            )
        )
        // trySend on a conflated channel never suspends, and several enqueues before the loop
        // wakes collapse into one signal.
        wake.trySend(Unit)
    }

    fun enqueueActivity(
        event: FunnelEvent,
        expectedSession: RequestSessionSnapshot? = null,
    ): Boolean {
        // Only card-shown events with the first-expiry trigger are taken; any other event returns
        // false and nothing is staged.
        if (event.name != FunnelEventName.BOOST_EXPIRED_CARD_SHOWN || event.trigger != FIRST_EXPIRY) return false
        val owner = owner(enqueueSession(expectedSession))
            ?: throw CancellationException("Boost event requires a usable original session.")
        // A missing event id gets a random UUID, which always passes the canonical-form check
        // below.
        val eventId = event.eventId ?: UUID.randomUUID().toString()
        require(UUID.fromString(eventId).toString() == eventId)
        store.stage(
            BoostDelivery(
                eventId = eventId,
                owner = owner,
                occurredAtMillis = event.occurredAtEpochMillis,
                activityEvent = event.name.wireValue,
                trigger = event.trigger,
                paywallId = event.paywallId,
                variant = event.variant,
                result = event.result,
                planId = event.planId,
            )
        )
        wake.trySend(Unit)
        return true
    }

    fun start(scope: CoroutineScope): Job {
        return scope.launch(Dispatchers.IO) {
            while (isActive) {
                // Drop wake signals already covered by the flush below.
                while (wake.tryReceive().isSuccess) Unit
                // Cancellation is rethrown so the job stops; any other exception is reported and
                // the loop keeps running.
                try {
                    flush()
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (failure: Exception) {
                    onFailure(failure)
                }
                // Waits for a wake signal, or 30 seconds as a retry tick when nothing is enqueued.
                withTimeoutOrNull(RETRY_INTERVAL_MILLIS) { wake.receive() }
            }
        }
    }

    suspend fun flush() = withContext(Dispatchers.IO) {
        flushMutex.withLock {
            // The store chooses which deliveries are due at the given time.
            store.pending(nowMillis()).forEach { delivery ->
                coroutineContext.ensureActive()
                // The session is read again for each delivery, so a session switch during a pass
                // stops sending rows of the old owner; skipped rows stay pending.
                val session = sessions.currentSessionSnapshot()
                if (owner(session) != delivery.owner) return@forEach
                try {
                    // Each request gets its own 5-second limit, so one slow call cannot hold the
                    // mutex for long.
                    withTimeout(REQUEST_TIMEOUT_MILLIS) {
                        withContext(
                            BoostDeliveryRequestContext.element(session) +
                                ConnectionRecoveryRequestContext.element
                        ) {
                            // A prompt row has promptKind set and no activityEvent; an activity
                            // row has the reverse. Any other shape throws, is reported below, and
                            // is never acknowledged.
                            when {
                                delivery.promptKind == FIRST_EXPIRY && delivery.activityEvent == null -> apiService.recordBoostPrompt(
                                    BoostPromptRequestDto("first_experience_expired", delivery.eventId)
                                )

                                delivery.promptKind == null &&
                                    delivery.activityEvent == "boost_expired_card_shown" &&
                                    delivery.trigger == FIRST_EXPIRY -> {
                                    // Formats as ISO-8601 in UTC; for example, 0 becomes
                                    // 1970-01-01T00:00:00Z.
                                    val occurredAt = Instant.ofEpochMilli(delivery.occurredAtMillis).toString()
                                    apiService.reportClientActivity(
                                        ClientActivityRequestDto(
                                            event = delivery.activityEvent,
                                            paywallId = delivery.paywallId,
                                            trigger = delivery.trigger,
                                            variant = delivery.variant,
                                            result = delivery.result,
                                            planId = delivery.planId,
                                            occurredAt = occurredAt,
                                            eventId = delivery.eventId,
                                            installId = ClientAnalyticsInstallId.activityInstallId(),
                                            analyticsConsent = ClientAnalyticsInstallId.activityAnalyticsConsent(),
                                        )
                                    )
                                }
                                else -> throw IllegalArgumentException("Unsupported queued boost event.")
                            }
                        }
                    }
                    store.acknowledge(delivery.eventId, delivery.owner)
                } catch (cancelled: TimeoutCancellationException) {
                    coroutineContext.ensureActive()
                    onFailure(cancelled)
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (failure: Exception) {
                    onFailure(failure)
                }
            }
        }
    }

    // With an expected snapshot, the producer's session must still match the current one under the
    // policy, and the owner is taken from the expected snapshot. Without one, the current session
    // is used.
    private fun enqueueSession(
        expected: RequestSessionSnapshot?,
    ): RequestSessionSnapshot {
        val current = sessions.currentSessionSnapshot()
        if (expected != null && !BoostDeliverySessionPolicy.matches(expected, current)) {
            throw CancellationException("Boost event producer belongs to a stale session.")
        }
        return expected ?: current
    }

    private fun owner(
        session: RequestSessionSnapshot,
    ): String? = BoostDeliverySessionPolicy.owner(session)

    // The handoff journal methods pass straight through to the store.
    override fun prepareHandoff(
        sourceKey: String,
        proposed: BoostExpiryDeliveryState,
    ): BoostExpiryDeliveryState = store.prepareHandoff(sourceKey, proposed)

    override fun markHandoffPresented(sourceKey: String) {
        store.markHandoffPresented(sourceKey)
    }

    override fun acknowledgeHandoff(sourceKey: String) {
        store.acknowledgeHandoff(sourceKey)
    }

    private companion object {
        const val FIRST_EXPIRY = "first_experience_expired"
        /**
         * The per-request limit used by flush.
         */
        const val REQUEST_TIMEOUT_MILLIS = 5_000L
        /**
         * The longest wait of the start loop between passes when no wake signal arrives.
         */
        const val RETRY_INTERVAL_MILLIS = 30_000L
    }

    // Conflated, so it keeps at most one pending signal and senders never block.
    private val wake = Channel<Unit>(Channel.CONFLATED)
}

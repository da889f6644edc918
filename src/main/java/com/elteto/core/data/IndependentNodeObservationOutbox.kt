/*
 * Delivers node failure observations to the backend and keeps undeliverable ones in a local store
 * for later retries. report makes one send attempt and stages the observation only when send
 * classifies the result as Retry. flush resends what the store returns as pending, and
 * acknowledges each one that was delivered or rejected with a 4xx status. start runs flush at once
 * and then every 30 seconds. One mutex serializes report and flush, so at most one send from this
 * outbox is in flight at a time.
 */
package com.elteto.core.data

import com.elteto.core.network.BackendApiException
import com.elteto.core.network.SharedNodeObservationRequest
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.toBackendApiException
import com.elteto.core.storage.IndependentNodeObservation
import com.elteto.core.storage.IndependentNodeObservationStore
import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Reports independent-mode node failure observations to the backend.
 *
 * Observations that cannot be delivered right now are staged in local storage
 * and retried by [flush], which [start] runs periodically.
 */
class IndependentNodeObservationOutbox(
    private val store: IndependentNodeObservationStore,
    private val apiService: EltetoApiService,
    private val nowMillis: () -> Long = System::currentTimeMillis,
    private val log: (String) -> Unit = {},
) {
    // The mutex is not reentrant, so report and flush must not call each other while holding it.
    private val mutex = Mutex()

    // A Retry result is written to the store with the current time so a later flush picks it up.
    // Delivered and Discard leave the store untouched.
    suspend fun report(observation: IndependentNodeObservation): IndependentNodeObservationOutcome {
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                when (val sent = send(observation)) {
                    Sent.Delivered -> IndependentNodeObservationOutcome.DELIVERED
                    Sent.Discard -> IndependentNodeObservationOutcome.DISCARDED
                    Sent.Retry -> {
                        store.stage(observation, nowMillis())
                        log(
                            "independent observation staged " +
                                "event=${observation.eventId.take(8)} cause=$sent",
                        )
                        IndependentNodeObservationOutcome.STAGED
                    }
                }
            }
        }
    }

    suspend fun flush() {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                for (observation in store.pending(nowMillis())) {
                    // Checked before each send, so a cancelled flush stops between observations
                    // instead of sending the rest.
                    currentCoroutineContext().ensureActive()
                    when (send(observation)) {
                        Sent.Delivered, Sent.Discard -> {
                            // Entries rejected with a 4xx status are removed just like delivered
                            // ones, so they are not resent. Retry leaves the entry in the store
                            // for the next flush.
                            store.acknowledge(observation.eventId)
                        }
                        Sent.Retry -> Unit
                    }
                }
            }
        }
    }

    // Reads the store without taking the mutex, so the count can change while a flush is running.
    fun pendingCount(): Int = store.size(nowMillis())

    // Cancellation is rethrown to end the job. Any other exception from a flush is swallowed so
    // the loop keeps running.
    fun start(scope: CoroutineScope): Job = scope.launch(Dispatchers.IO) {
        if (!isActive) return@launch
        try {
            flush()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Failed deliveries are retried on the next interval.
        }
        while (true) {
            delay(RETRY_INTERVAL_MILLIS)
            if (!isActive) return@launch
            try {
                flush()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Failed deliveries are retried on the next interval.
            }
        }
    }

    private suspend fun send(observation: IndependentNodeObservation): Sent {
        val request = SharedNodeObservationRequest(
            eventId = observation.eventId,
            connectionId = observation.connectionId,
            nodeId = observation.nodeId,
            deviceId = observation.deviceId,
            outcome = "failed",
            failureStage = observation.failureStage,
            phase = observation.phase,
            occurredAt = Instant.ofEpochMilli(observation.occurredAtMillis).toString(),
        )
        // TimeoutCancellationException is a CancellationException, so it must be caught before the
        // general clause. Otherwise a 10-second timeout would end the caller instead of becoming
        // Retry.
        return try {
            withTimeout(REQUEST_TIMEOUT_MILLIS) {
                apiService.reportNodeObservation(request)
            }
            log("independent observation sent event=${observation.eventId.take(8)} http=200")
            Sent.Delivered
        } catch (error: TimeoutCancellationException) {
            // Only a request timeout is retried; cancellation of the caller propagates.
            currentCoroutineContext().ensureActive()
            log("independent observation timeout event=${observation.eventId.take(8)}")
            Sent.Retry
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            // Only errors that map to a BackendApiException carry a status; every other error
            // gives null.
            val statusCode = (error.toBackendApiException() as? BackendApiException)?.statusCode
            log(
                "independent observation failed " +
                    "event=${observation.eventId.take(8)} http=${statusCode ?: "none"}",
            )
            // For example, 404 gives Discard, while 503 or a null status gives Retry.
            when (statusCode) {
                in 400..499 -> Sent.Discard
                else -> Sent.Retry
            }
        }
    }

    private sealed interface Sent {
        data object Delivered : Sent
        data object Discard : Sent
        data object Retry : Sent
    }

    private companion object {
        const val RETRY_INTERVAL_MILLIS = 30_000L
        const val REQUEST_TIMEOUT_MILLIS = 10_000L
    }
}

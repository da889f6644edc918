/*
 * Keeps the boost state, exposed as a StateFlow, and applies boosts through the API. Each server
 * reply or error body is folded into that state. Every request goes through runBoostOperation:
 * under a lock it captures the session snapshot and both counters, then runs the call on the IO
 * dispatcher. checkOperationCurrent must pass before updateState or toResult writes the flow.
 * operationCounter lets expireStale strip the activation timer from an available grant when a slot
 * was marked used after the request started. Backend error ids set rejectedByBackend or an
 * ad-hidden deadline.
 */
package app.billing

import app.main.SessionSnapshotStore
import app.model.BoostSnapshot
import app.model.GrantStatus
import app.network.dto.ApiErrorException
import app.network.dto.BoostStateResponseDto
import app.network.dto.ClientApi
import app.network.dto.LazyFormat
import app.network.dto.RequestSessionSnapshot
import app.network.dto.toPlanDto
import app.session2.ElapsedRealtimeClock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import net.alletec.AppDispatchers
import java.util.concurrent.CancellationException

class BoostManager(
    private val apiService: ClientApi,
    private val dispatchers: AppDispatchers,
    val sessionState: MutableSessionState,
) {
    /**
     * Called for the timestamp stored as serverBoostFetchedAtMillis each time updateState writes a
     * new state.
     */
    private val elapsedRealtimeNow = ElapsedRealtimeClock

    /**
     * Private backing state, written only by markSlotUsed, updateState and toResult.
     */
    private val boostStateFlow = MutableStateFlow(BoostSnapshotState())

    /**
     * Incremented by markSlotUsed and captured at request start. expireStale compares the reply
     * against it, so any increment in between marks the reply as stale.
     */
    private var operationCounter: Long = 0L

    /**
     * Captured at request start and compared again after the reply. A mismatch makes
     * checkOperationCurrent throw, so the reply is discarded.
     */
    private var currentOperationId: Long = 0L

    val boostState: StateFlow<BoostSnapshotState> = boostStateFlow.asStateFlow()

    /**
     * Returns true only when the call succeeded and the resulting state holds a snapshot. No slot
     * is marked beforehand because reportedGrantId is null.
     */
    suspend fun applyBoost(grantId: String): Boolean {
        return when (runBoostOperation(reportedGrantId = null) {
            apiService.applyBoost(grantId)
        }) {
            is Operation.Success -> true
            is Operation.Failure -> false
        }
    }

    private sealed interface Operation {
        data class Success(val snapshot: BoostSnapshot) : Operation

        data class Failure(
            val requestId: String?,
            val statusCode: Int?,
            val cachedBoost: BoostSnapshot?,
            val failure: Throwable,
        ) : Operation
    }

    /**
     * Errors from block come back as an Operation.Failure. The exception is a superseded
     * operation, which throws a CancellationException instead.
     */
    private suspend fun runBoostOperation(
        reportedGrantId: String?,
        block: suspend () -> BoostStateResponseDto,
    ): Operation {
        val snapshot: RequestSessionSnapshot?
        val operationId: Long
        val adRequestVersionSnapshot: Long
        // The snapshot, the optional slot marking and both counter reads happen under one lock, so
        // they reflect the same moment.
        synchronized(this) {
            snapshot = SessionSnapshotStore.currentSnapshot(sessionState)
            if (reportedGrantId != null) {
                // This bumps operationCounter before it is captured below, so the request's own
                // slot marking does not make its reply stale.
                markSlotUsed(reportedGrantId)
            }
            operationId = currentOperationId
            adRequestVersionSnapshot = operationCounter
        }
        return withContext(dispatchers.io) {
            try {
                val response = block()
                // Runs before updateState, so a reply from a superseded operation never touches
                // boostStateFlow.
                checkOperationCurrent(snapshot, operationId)
                // Passing the counter captured at start lets expireStale detect slots used while
                // the call was in flight. A reply with a null boost leaves the state unchanged.
                updateState(serverBoost = response.boost?.toPlanDto(), operationId = adRequestVersionSnapshot)
                // requireNotNull sits inside the try. If the state still lacks a snapshot, for
                // example a reply with no boost and no earlier state, the catch turns it into a
                // Failure.
                Operation.Success(
                    snapshot = requireNotNull(boostState.value.snapshot) {
                        "Boost server state must contain snapshot after a successful apply."
                    },
                )
            } catch (throwable: Throwable) {
                // Checked first, so a superseded operation throws instead of producing a Failure.
                // When the check in the try already threw, this repeats it and throws again.
                checkOperationCurrent(snapshot, operationId)
                toResult(throwable, adRequestVersionSnapshot)
            }
        }
    }

    private fun checkOperationCurrent(
        snapshot: RequestSessionSnapshot?,
        operationId: Long,
    ) {
        // The snapshot goes back to SessionSnapshotStore before the staleness test, so it is
        // stored even when this method throws.
        SessionSnapshotStore.storeSnapshot(sessionState, snapshot)
        if (operationId != currentOperationId) {
            val obsoleteOperation = ObsoleteOperationException()
            // The cause is set to an ObsoleteOperationException, which separates an obsolete reply
            // from other cancellations.
            throw CancellationException("Boost response belongs to an obsolete operation.").apply {
                initCause(obsoleteOperation)
            }
        }
    }

    private fun markSlotUsed(grantId: String) {
        // The counter moves even when no grant matches below, so every reported slot makes replies
        // still in flight stale.
        operationCounter += 1L
        val currentState = boostStateFlow.value
        val currentSnapshot = currentState.snapshot ?: return
        // Only an AVAILABLE grant with the matching id loses its activation timer. Any other state
        // is left as is.
        val activeGrant = currentSnapshot.current?.takeIf { grant -> grant.grantId == grantId } ?: return
        if (activeGrant.status != GrantStatus.AVAILABLE) {
            return
        }
        boostStateFlow.value = currentState.copy(
            snapshot = currentSnapshot.copy(current = activeGrant.copyWithoutActivationTimer()),
        )
    }

    private fun updateState(
        serverBoost: BoostSnapshot?,
        operationId: Long,
    ) {
        if (serverBoost == null) {
            return
        }
        val currentState = boostStateFlow.value
        val adjustedBoost = serverBoost.expireStale(operationId)
        // The ad-hidden deadline is kept only while the server says the ad is not eligible. An
        // eligible ad clears it, and rejectedByBackend is reset to false.
        val previousUnlockTime = if (serverBoost.ad.eligible) {
            null
        } else {
            currentState.adHiddenUntilMillis
        }
        boostStateFlow.value = BoostSnapshotState(
            snapshot = adjustedBoost,
            serverBoostFetchedAtMillis = elapsedRealtimeNow(),
            rejectedByBackend = false,
            adHiddenUntilMillis = previousUnlockTime,
        )
    }

    private fun toResult(
        throwable: Throwable,
        operationId: Long,
    ): Operation.Failure {
        val exception = throwable as? ApiErrorException
        // The errorCode text is decoded as a JSON state body. A blank value, or one that fails to
        // decode, yields no cached boost.
        val cached = exception?.errorCode
            ?.takeIf(String::isNotBlank)
            ?.let { rawBody ->
                runCatching {
                    LazyFormat.decodeFromString(BoostStateResponseDto.serializer(), rawBody)
                        .boost
                        ?.toPlanDto()
                }.getOrNull()
            }
        val expiredCache = cached?.expireStale(operationId)
        // With no cached boost, updateState returns at once, and the flags below apply on top of
        // the unchanged state.
        updateState(
            serverBoost = expiredCache,
            operationId = operationId,
        )
        val requestId = exception?.requestId
        if (requestId != null) {
            // Only these four request ids change state. Any other id only ends up in the Failure.
            when (requestId) {
                "boost_unsupported_client", "boost_disabled" -> {
                    boostStateFlow.value = boostStateFlow.value.copy(rejectedByBackend = true)
                }

                "boost_ad_cooldown", "boost_daily_limit_reached" -> {
                    // Prefers the deadline from the error body, then the one in the current
                    // snapshot. If neither has one, Long.MAX_VALUE keeps the ad hidden.
                    val hiddenUntil = expiredCache?.ad?.nextEligibleAtMillis
                        ?: boostStateFlow.value.snapshot?.ad?.nextEligibleAtMillis
                    boostStateFlow.value = boostStateFlow.value.copy(
                        adHiddenUntilMillis = hiddenUntil ?: Long.MAX_VALUE,
                    )
                }
            }
        }
        return Operation.Failure(
            requestId = requestId,
            statusCode = exception?.statusCode,
            cachedBoost = expiredCache,
            failure = throwable,
        )
    }

    // An available grant loses its activation timer once a slot was used after the request started.
    private fun BoostSnapshot.expireStale(operationId: Long): BoostSnapshot {
        val grant = current ?: return this
        // Example: the counter is captured as 3 and another slot is marked during the call,
        // raising it to 4, so an AVAILABLE grant in the reply loses its timer. With the counter
        // still at 3, or with any other status, the snapshot is returned unchanged.
        if (operationId == operationCounter || grant.status != GrantStatus.AVAILABLE) {
            return this
        }
        return copy(current = grant.copyWithoutActivationTimer())
    }
}

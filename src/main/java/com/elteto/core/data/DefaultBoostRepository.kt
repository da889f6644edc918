/*
 * Keeps a single observable boost state in step with the backend, updated from both successful and
 * failed API responses. Every public operation runs through call(), which records the request
 * session and two counters under the instance lock, runs the request on the IO dispatcher, and
 * then, under the same lock, either applies the returned snapshot or treats the response as
 * obsolete. clear() and activate() bump those counters, so responses from requests that began
 * earlier are either dropped as cancellation or lose a stale activation deadline.
 */
package com.elteto.core.data

import com.elteto.core.common.AppDispatchers
import com.elteto.core.model.BoostActivation
import com.elteto.core.model.BoostAdSession
import com.elteto.core.model.BoostAdSessionTicket
import com.elteto.core.model.BoostGrant
import com.elteto.core.model.BoostGrantStatus
import com.elteto.core.model.BoostSnapshot
import com.elteto.core.network.BackendApiException
import com.elteto.core.network.BoostActivateRequestDto
import com.elteto.core.network.BoostAdSessionCreateRequestDto
import com.elteto.core.network.BoostPromptRequestDto
import com.elteto.core.network.RequestSessionSnapshot
import com.elteto.core.network.RequestSessionSnapshotProvider
import com.elteto.core.network.EltetoApiService
import com.elteto.core.network.parseBoostSnapshotFromErrorBody
import com.elteto.core.network.toDomain
import com.elteto.core.network.toDomainOrNull
import com.elteto.core.network.toBackendApiException
import com.elteto.core.network.toTicketOrNull
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DefaultBoostRepository(
    private val apiService: EltetoApiService,
    private val dispatchers: AppDispatchers = AppDispatchers(),
    private val elapsedRealtime: () -> Long = { System.nanoTime() / 1_000_000L },
    private val sessionSnapshotProvider: RequestSessionSnapshotProvider? = null,
) : BoostRepository {
    private val mutableState = MutableStateFlow(BoostSnapshotState())
    override val state: StateFlow<BoostSnapshotState> = mutableState.asStateFlow()
    // Raised only by clear(); a request that captured a different value has its response turned
    // into a CancellationException instead of touching state.
    private var resetGeneration: Long = 0L
    // Raised on each invalidation; any response from a request that captured an older value has
    // the expiresAtMillis of an AVAILABLE current grant stripped.
    private var activationTimerGeneration: Long = 0L

    // The counter rises even when there is no snapshot or the grant does not match, but the
    // visible deadline is cleared only for the matching AVAILABLE current grant.
    private fun invalidateActivationTimer(grantId: String?) {
        activationTimerGeneration += 1L
        val current = mutableState.value
        val snapshot = current.snapshot ?: return
        val active = snapshot.current ?: return
        if (active.grantId != grantId || active.status != BoostGrantStatus.AVAILABLE) return
        mutableState.value = current.copy(
            snapshot = snapshot.copy(
                current = active.copy(expiresAtMillis = null),
            ),
        )
    }

    // Drops the deadline of an available grant when its timer was invalidated after the request started.
    private fun BoostSnapshot?.withoutObsoleteActivationTimer(
        requestActivationTimerGeneration: Long,
    ): BoostSnapshot? {
        if (this == null) return null
        val active = current ?: return this
        // For example, a refresh captures generation 3, activate() then raises it to 4, and the
        // refresh reply carries an AVAILABLE grant with a deadline: the deadline is removed, while
        // an active or expired grant is kept as is.
        return if (
            requestActivationTimerGeneration == activationTimerGeneration ||
            active.status != BoostGrantStatus.AVAILABLE
        ) {
            this
        } else {
            copy(current = active.copy(expiresAtMillis = null))
        }
    }

    // A null snapshot leaves everything untouched, including rejectedByBackend and any ad hiding;
    // an eligible ad lifts a hide set by a cooldown failure.
    private fun apply(snapshot: BoostSnapshot?, requestActivationTimerGeneration: Long) {
        if (snapshot == null) return
        val current = mutableState.value
        mutableState.value = current.copy(
            snapshot = snapshot.withoutObsoleteActivationTimer(requestActivationTimerGeneration),
            receivedElapsedMillis = elapsedRealtime(),
            rejectedByBackend = false,
            adHiddenUntilMillis = if (snapshot.ad.eligible) null else current.adHiddenUntilMillis,
        )
    }

    private suspend fun <T> call(
        invalidateTimerForGrant: String? = null,
        block: suspend () -> Pair<T, BoostSnapshot?>,
    ): BoostResult<T> {
        val snapshot: RequestSessionSnapshot?
        val requestResetGeneration: Long
        val requestActivationTimerGeneration: Long
        // Same monitor as the @Synchronized clear(), so capturing the session and both counters
        // cannot interleave with a reset.
        synchronized(this) {
            snapshot = sessionSnapshotProvider.captureSession()
            if (invalidateTimerForGrant !== null) {
                invalidateActivationTimer(invalidateTimerForGrant)
            }
            requestResetGeneration = resetGeneration
            requestActivationTimerGeneration = activationTimerGeneration
        }
        // The request itself runs outside the lock, which is why the counters are compared again
        // once it returns.
        return withContext(dispatchers.io) {
            try {
                val (value, returnedSnapshot) = block()
                val effectiveSnapshot = returnedSnapshot.withoutObsoleteActivationTimer(
                    requestActivationTimerGeneration,
                )
                // The staleness check and the state write share one lock so clear() cannot land
                // between them.
                synchronized(this@DefaultBoostRepository) {
                    requireCurrentResponse(snapshot, requestResetGeneration)
                    apply(effectiveSnapshot, requestActivationTimerGeneration)
                }
                BoostResult.Success(value, effectiveSnapshot)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                // A failed request that is already obsolete also surfaces as cancellation rather
                // than as BoostResult.Failure.
                synchronized(this@DefaultBoostRepository) {
                    requireCurrentResponse(snapshot, requestResetGeneration)
                    failure(
                        error = error,
                        requestActivationTimerGeneration = requestActivationTimerGeneration,
                    )
                }
            }
        }
    }

    private fun requireCurrentResponse(
        requestSession: RequestSessionSnapshot?,
        requestResetGeneration: Long,
    ) {
        // Only StaleSessionResponseException is converted; other exceptions from the session check
        // propagate unchanged.
        try {
            sessionSnapshotProvider.requireCurrentSession(requestSession)
            if (requestResetGeneration != resetGeneration) throw StaleSessionResponseException()
        } catch (error: StaleSessionResponseException) {
            throw CancellationException("Boost response belongs to an obsolete operation.").also {
                it.initCause(error)
            }
        }
    }

    private fun failure(
        error: Throwable,
        requestActivationTimerGeneration: Long,
    ): BoostResult.Failure {
        // A snapshot embedded in the error body is applied just like one from a successful reply.
        val api = error.toBackendApiException() as? BackendApiException
        val snapshot = parseBoostSnapshotFromErrorBody(api?.rawBody)
            .withoutObsoleteActivationTimer(requestActivationTimerGeneration)
        apply(snapshot, requestActivationTimerGeneration)
        when (api?.code) {
            "boost_unsupported_client", "boost_disabled" -> {
                mutableState.value = mutableState.value.copy(rejectedByBackend = true)
            }

            "boost_ad_cooldown", "boost_daily_limit_reached" -> {
                // The hide deadline comes from the error snapshot, otherwise from the last known
                // state; with neither, Long.MAX_VALUE hides the ad until a later snapshot reports
                // it eligible.
                val hiddenUntil = snapshot?.ad?.nextEligibleAtMillis
                    ?: mutableState.value.snapshot?.ad?.nextEligibleAtMillis
                mutableState.value = mutableState.value.copy(
                    adHiddenUntilMillis = hiddenUntil ?: Long.MAX_VALUE,
                )
            }
        }
        return BoostResult.Failure(api?.code, api?.statusCode, snapshot, error)
    }

    // The same snapshot serves as both the returned value and the state update, so a response
    // without a boost body returns null and leaves state unchanged.
    override suspend fun refresh(): BoostResult<BoostSnapshot?> = call {
        val snapshot = apiService.getBoostState().boost?.toDomain()
        snapshot to snapshot
    }

    override suspend fun claimFirstExperience(): BoostResult<BoostGrant?> = call {
        val response = apiService.claimBoostFirstExperience()
        response.grant?.toDomain() to response.boost?.toDomain()
    }

    override suspend fun createAdSession(idempotencyKey: String): BoostResult<BoostAdSessionTicket?> =
        call {
            val response = apiService.createBoostAdSession(
                BoostAdSessionCreateRequestDto(idempotencyKey),
            )
            response.toTicketOrNull() to response.boost?.toDomain()
        }

    override suspend fun getAdSession(sessionId: String): BoostResult<BoostAdSession?> = call {
        val response = apiService.getBoostAdSession(sessionId)
        response.session?.toDomain() to response.boost?.toDomain()
    }

    // The deadline is invalidated before the request is sent, so in-flight replies cannot restore
    // a timer for this grant.
    override suspend fun activate(
        grantId: String,
        nodeId: String,
        connectionGeneration: Long,
    ): BoostResult<BoostActivation?> = call(
        invalidateTimerForGrant = grantId,
    ) {
        val response = apiService.activateBoost(
            BoostActivateRequestDto(grantId, nodeId, connectionGeneration),
        )
        response.activation?.toDomainOrNull() to response.boost?.toDomain()
    }

    // The kind is cut to at most 32 characters; the block returns no snapshot, so a success does
    // not alter state, while a failure can still apply an error-body snapshot.
    override suspend fun allowPassivePrompt(kind: String): Boolean = when (
        call {
            apiService.recordBoostPrompt(BoostPromptRequestDto(kind.take(32)))
            Unit to null
        }
    ) {
        is BoostResult.Success -> true
        is BoostResult.Failure -> false
    }

    // Raising the reset counter makes every request that is still in flight finish as cancellation
    // instead of writing into the emptied state.
    @Synchronized
    override fun clear() {
        resetGeneration += 1L
        mutableState.value = BoostSnapshotState()
    }
}

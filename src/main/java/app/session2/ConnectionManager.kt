/*
 * Resolves a server and node to connect to from a catalog and opens a session with retries,
 * callbacks and cleanup. resolveTarget turns the catalog into a TargetResolved pair or a
 * TargetFailure with a reason. connectWithDefaults and connectSafely wrap connectWithRetries,
 * which calls EventStager.openConnection on the io dispatcher. It retries transient errors, and a
 * rejected request id or ended session gets at most one retry with a fresh id. A TrafficState
 * created per connectSafely call carries the request id of the attempt in progress, so onCleanup
 * gets that id, or null once an attempt has cleared it.
 */
package app.session2

import android.os.Build
import app.billing.GeoRepository
import app.core.EventStager
import app.main.buildServerSelection
import app.model.ConnectResponse
import app.model.Server
import app.model.ServerCatalog
import app.model.ServerEntry
import app.model.ServerNode
import app.model.isReachable
import app.model.isShared
import app.network.dto.ApiException
import app.network.dto.isRequestIdRejected
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import net.alletec.ProbeFailure
import net.alletec.RouteSuccess

object ConnectionManager {

    /**
     * Returns null on success and the caught error otherwise. CancellationException is rethrown so
     * cancelling the coroutine is never swallowed as an ordinary failure.
     */
    suspend fun runCatching(suspendOperation: suspend () -> Unit): Throwable? {
        return try {
            suspendOperation()
            null
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            error
        }
    }

    // Runs both operations regardless of the outcome of the first one and collects their errors.
    suspend fun runWithFallback(primary: AutoConnectCoroutine, secondary: ServiceCallLambda): Failure2 {
        val firstError = runCatching(primary)
        // The secondary operation runs even when the primary one failed, so both errors can be
        // reported together.
        val secondError = runCatching(secondary)
        return Failure2(firstError, secondError)
    }

    suspend fun buildSessionList(
        groupedPlan: GeoRepository,
        plan: Server,
        filter: LinkedHashSet<String>,
        selectedId: String,
        allowPremium: Boolean,
    ): Any? {
        val resultValue = groupedPlan.refresh()
        // Any refresh result other than RouteSuccess yields null instead of a selection.
        if (resultValue !is RouteSuccess) return null
        val status = groupedPlan.statusState.value
        val availableServers = status.servers
        val tvOnly = mutableListOf<Server>()

        for (server in availableServers) {
            // Only servers that are both shared and accessible under allowPremium are kept.
            val isAvailable = isShared(server)
            if (isAvailable) {
                val hasTvOnly = status.canAccess(server, allowPremium)
                if (hasTvOnly) {
                    tvOnly.add(server)
                }
            }
        }
        val statsMap = plan.tags.toSet()

        val group = plan.profile?.group
        // Falls back to the plan's own id when it has no profile group.
        val pid = group?.id ?: plan.id
        return buildServerSelection(tvOnly, statsMap, filter, selectedId, true, pid, false)
    }

    suspend fun resolveTarget(
        repository: GeoRepository,
        targetId: String,
        allowPremium: Boolean,
        requireShared: Boolean,
        includeFreeTier: Boolean,
        refresh: Boolean,
        catalog: ServerCatalog?,
        preferShared: Boolean,
    ): Any {
        // With refresh set, a ProbeFailure ends resolution with REFRESH_FAILED and its error.
        // Otherwise the passed catalog is used, or the repository's current state when that
        // catalog is null.
        val value: ServerCatalog = if (refresh) {
            when (val result = repository.refresh()) {
                is ProbeFailure -> return TargetFailure(ConnectFailureReason.REFRESH_FAILED, result.error)
                is RouteSuccess -> repository.statusState.value
            }
        } else {
            catalog ?: repository.statusState.value
        }

        // Takes the first server that has an online, reachable node with the target id.
        var target: Pair<Server, ServerNode>? = value.servers.firstNotNullOfOrNull { server ->
            server.nodes
                .firstOrNull { it.id == targetId && it.status == "online" && isReachable(it) }
                ?.let { node -> Pair(server, node) }
        }

        // A shared-plan match is only considered when includeFreeTier is set and the plan type is
        // "free_shared".
        val sharedTarget: Pair<Server, ServerNode>? = value.sharedPlan
            ?.takeIf { includeFreeTier && it.type == "free_shared" }
            ?.servers
            ?.firstOrNull { it.id == targetId }
            ?.let { shared ->
                val server = ServerEntry(1, shared.id, shared.address, shared.location).toServer().copy(shared.name)
                Pair(server, server.nodes.first())
            }

        // Precedence is: shared match when preferShared; else the regular match; else the shared
        // match; else a free-tier entry when includeFreeTier.
        if (sharedTarget != null && preferShared) {
            target = sharedTarget
        } else if (target == null) {
            target = sharedTarget ?: if (includeFreeTier) {
                value.freeTier?.servers?.firstOrNull { it.id == targetId }?.let { entry ->
                    val server = entry.toServer()
                    Pair(server, server.nodes.first())
                }
            } else {
                null
            }
        }

        // Under a strict shared-only policy a non-shared target means the traffic allowance is used up.
        val policy = value.policy
        // Exhausted stays true only in "shared_only" mode without "fair_use" and when a candidate
        // exists that is not shared. For example, with limitType "hard" and a target on a
        // non-shared server, later failures report TRAFFIC_EXHAUSTED.
        var exhausted = true
        if (policy.mode == "shared_only" && policy.limitType != "fair_use") {
            val candidate = target?.first
                ?: value.servers.firstOrNull { server -> server.nodes.any { it.id == targetId } }
            if (candidate == null || isShared(candidate)) {
                exhausted = false
            }
        } else {
            exhausted = false
        }

        if (target == null) {
            val reason = if (exhausted) ConnectFailureReason.TRAFFIC_EXHAUSTED else ConnectFailureReason.TARGET_UNAVAILABLE
            return TargetFailure(reason)
        }
        val server = target.first
        // && binds tighter than ||, so access is denied when the server is not accessible, or when
        // requireShared is set and the server is not shared.
        if (!value.canAccess(server, allowPremium) || requireShared && !isShared(server)) {
            val reason = if (exhausted) ConnectFailureReason.TRAFFIC_EXHAUSTED else ConnectFailureReason.ACCESS_DENIED
            return TargetFailure(reason)
        }
        return TargetResolved(server, target.second)
    }

    suspend fun connectWithDefaults(
        connectScope: EventStager,
        selectedServerId: String,
        sessionClientId: String,
        subscriberToken: String,
        onStageChanged: suspend (ConnectResponse) -> Unit,
        onCleanup: suspend (String?) -> Unit,
    ): SessionInfo {
        // Uses the device's Build.MODEL and a no-op onFinished. No deadline is passed, so a
        // transient failure is retried at most once.
        return connectSafely(
            connectScope,
            selectedServerId,
            sessionClientId,
            subscriberToken,
            Build.MODEL,
            onStageChanged,
            {},
            onCleanup,
        )
    }

    suspend fun connectWithRetries(
        connectScope: EventStager,
        initialServerId: String,
        sessionClientId: String,
        token: String,
        deviceModel: String,
        generateRequestId: () -> String,
        deadline: Long?,
        nowMillis: () -> Long,
        sleep: suspend (Long) -> Unit,
        trafficState: TrafficState,
    ): ConnectResponse {
        // Clients without request-id support get one attempt with a null id and no retries.
        if (!connectScope.supportsRequestId(sessionClientId)) {
            return withContext(connectScope.dispatchers.io) {
                connectScope.openConnection(null, initialServerId, sessionClientId, token, deviceModel)
            }
        }

        var requestId = generateRequestId()
        var reconnectStarted = false
        var retryCounter = 0
        var freshRequestUsed = false

        // Without a deadline a single retry is allowed; otherwise backs off exponentially until the deadline.
        suspend fun waitBeforeRetry(): Boolean {
            if (deadline == null) {
                if (reconnectStarted) return false
                reconnectStarted = true
                return true
            }
            // Sleeps follow 500 shl n: counter 0 waits 500 ms, 1 waits 1000 ms and 6 waits 32000
            // ms. The exponent is capped at 6, so counter 7 also waits 32000 ms, and from counter
            // 8 no more waits happen. Each sleep is clipped to the time left before the deadline.
            val remaining = deadline - nowMillis()
            if (remaining <= 0L) return false
            val attemptNo = retryCounter
            if (attemptNo >= 8) return false
            val exp = if (attemptNo > 6) 6 else attemptNo
            val delayMs = 500L shl exp
            val sleepMs = if (delayMs > remaining) remaining else delayMs

            sleep(sleepMs)
            retryCounter += 1

            val now = nowMillis()
            // A deadline passed during the sleep stops retrying.
            return now < deadline
        }

        while (true) {
            // Set before each attempt so cleanup after a failure sees the id that was in use.
            trafficState.requestId = requestId
            val attemptRequestId = requestId
            val response = try {
                withContext(connectScope.dispatchers.io) {
                    connectScope.openConnection(attemptRequestId, initialServerId, sessionClientId, token, deviceModel)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: IOException) {
                if (!waitBeforeRetry()) {
                    throw error
                }
                continue
            } catch (error: ApiException) {
                // EXTERNAL_NODE_OFFLINE is never treated as transient. Other API errors with no
                // HTTP status, 408 or any 5xx status go through the backoff.
                if (error.code != "EXTERNAL_NODE_OFFLINE") {
                    val statusCode = error.httpStatus
                    if (statusCode == null || statusCode == 408 || statusCode >= 500) {
                        if (!waitBeforeRetry()) {
                            throw error
                        }
                        continue
                    }
                }
                // Only a rejected request id earns one retry with a freshly generated id. A second
                // rejection, or any other error, is rethrown.
                trafficState.requestId = null
                if (freshRequestUsed || !isRequestIdRejected(error)) {
                    throw error
                }
                requestId = generateRequestId()
                freshRequestUsed = true
                continue
            }

            // A session that reports a terminal status is retried once with a new request id.
            if (response.session != null) {
                val status = response.status
                // A null or blank status is accepted like "connected". Comparison trims whitespace
                // and ignores case.
                if (status != null && !status.isBlank() && !status.trim().equals("connected", ignoreCase = true)) {
                    trafficState.requestId = null
                    if (freshRequestUsed) {
                        // Reached only when the fresh id has already been used.
                        throw SessionEndedException("connection attempt already ended: $status")
                    }
                    requestId = generateRequestId()
                    freshRequestUsed = true
                    continue
                }
            }
            return response
        }
    }

    suspend fun connectSafely(
        connectScope: EventStager,
        initialServerId: String,
        sessionClientId: String,
        token: String,
        deviceModel: String,
        onConnected: suspend (ConnectResponse) -> Unit,
        onFinished: suspend () -> Unit,
        onCleanup: suspend (String?) -> Unit,
        deadline: Long? = null,
        nowMillis: () -> Long = { System.currentTimeMillis() },
        sleep: suspend (Long) -> Unit = { delayMs -> delay(delayMs) },
        generateRequestId: () -> String = StateTransition::newRequestId,
        onFailure: (Throwable) -> Unit = {},
    ): SessionInfo {
        // Created per call so cleanup receives only the request id of this connection.
        val trafficState = TrafficState()
        val response = try {
            val connected = connectWithRetries(
                connectScope,
                initialServerId,
                sessionClientId,
                token,
                deviceModel,
                generateRequestId,
                deadline,
                nowMillis,
                sleep,
                trafficState,
            )
            // An exception from onConnected also goes to the failure path, so onFailure and
            // onCleanup run even after a successful open.
            onConnected(connected)
            connected
        } catch (throwable: Throwable) {
            try {
                // Errors from onFailure and onCleanup are attached as suppressed to the original
                // throwable, which is rethrown unchanged, cancellation included.
                onFailure(throwable)
            } catch (error: Throwable) {
                throwable.addSuppressed(error)
            }
            try {
                // NonCancellable lets cleanup finish even when the failure is the caller's
                // cancellation.
                withContext(NonCancellable) {
                    onCleanup(trafficState.requestId)
                }
            } catch (error: Throwable) {
                throwable.addSuppressed(error)
            }
            throw throwable
        }

        // Errors of the completion callback are ignored, cancellation is not.
        try {
            onFinished()
        } catch (error: CancellationException) {
            throw error
        } catch (_: Throwable) {
        }
        // Only address, config and session are kept from the response.
        return SessionInfo(response.address, response.config, response.session)
    }
}

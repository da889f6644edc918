/*
 * Runs a sequential quick test over shared VPN nodes. Candidates come from a server list, a
 * snapshot's auto-connect plan or its auto-select plan, and nextCandidate hands out one server at
 * a time. Each node's outcome is recorded until one verifies, candidates run out, the run is
 * cancelled or the time budget expires. Results are keyed by node id, so each node is recorded at
 * most once, and every change is mirrored into an immutable UI state. Callers start a run, then
 * alternate nextCandidate with recordFailure, recordUnavailable or recordProbe; plan runs also
 * need an elapsed-realtime clock.
 */
package com.elteto.app

import com.elteto.core.model.AutoSelectCandidate
import com.elteto.core.model.AutoSelectPlan
import com.elteto.core.model.GroupedServer
import com.elteto.core.model.GroupedServerSnapshot
import com.elteto.core.model.ServerProtocolEntry
import com.elteto.core.model.SharedNodeAutoConnect
import com.elteto.core.model.SharedNodeAutoConnectCandidate
import com.elteto.core.model.SharedNodeFailureStage
import com.elteto.core.model.isFreeShared
import com.elteto.core.model.preferredAndroidProtocol

/**
 * Only debug builds on the "direct" distribution channel, compared case-insensitively, offer the
 * quick test.
 */
internal fun isSharedNodeQuickTestAvailable(debug: Boolean, distributionChannel: String): Boolean =
    debug && distributionChannel.equals("direct", ignoreCase = true)

/**
 * Keeps servers that are free-shared, unlocked and online, and whose preferred protocol entry is
 * an online vless entry with a non-blank node id. The input order is preserved, and when two
 * servers share a node id only the first yields a candidate.
 */
internal fun List<GroupedServer>.quickTestCandidates(
    preferredProtocol: String,
): List<GroupedServer> {
    val seenNodes = mutableSetOf<String>()
    return filter { server ->
        if (!server.isFreeShared || server.locked || !server.status.equals("online", ignoreCase = true)) {
            return@filter false
        }
        val entry = server.preferredAndroidProtocol(preferredProtocol) ?: return@filter false
        val nodeId = entry.nodeId?.takeIf { it.isNotBlank() } ?: return@filter false
        // seenNodes.add runs last in the && chain, so a node id is claimed only by a server that
        // passed every other check.
        entry.protocol.equals("vless", ignoreCase = true) &&
            entry.status.equals("online", ignoreCase = true) &&
            seenNodes.add(nodeId)
    }
}

class SharedNodeQuickTestSession {
    /**
     * formalCandidate is filled only for auto-connect plan runs; the list-based and auto-select
     * paths leave it null.
     */
    private data class Candidate(
        val nodeId: String,
        val countryCode: String?,
        val formalCandidate: SharedNodeAutoConnectCandidate? = null
    )

    /**
     * Test order: nextCandidate always takes the first entry whose node id has no result yet.
     */
    private var candidates: List<Candidate> = emptyList()
    /**
     * Insertion-ordered, so state.results lists nodes in the order they were recorded. An existing
     * entry is never overwritten.
     */
    private val resultsByNodeId = linkedMapOf<String, SharedNodeQuickTestResult>()
    /**
     * Non-null marks a budgeted plan run. While it is null, the budget helpers return neutral
     * values: a 0 attempt timeout and unlimited remaining time.
     */
    private var formalPlan: SharedNodeAutoConnect? = null
    private var formalSnapshot: GroupedServerSnapshot? = null
    /**
     * Set only for auto-select runs, boost included; when present, nextCandidate takes the
     * automatic selection path.
     */
    private var autoSelectPlan: AutoSelectPlan? = null
    /**
     * Node ids excluded from automatic candidate lists. The set is copied at start, so later
     * changes to the caller's set are not seen.
     */
    private var recentFailures: Set<String> = emptySet()
    /**
     * Elapsed-realtime start of a plan run, used as the base for budget and soft-notice timing.
     */
    private var startedAtElapsedRealtimeMillis: Long? = null

    var state: SharedNodeQuickTestUiState = SharedNodeQuickTestUiState()
        private set

    /**
     * Unlike cancel, this also discards results and the plan and returns the UI state to its
     * defaults.
     */
    fun reset() {
        releasePlan()
        candidates = emptyList()
        resultsByNodeId.clear()
        state = SharedNodeQuickTestUiState()
    }

    /**
     * Starts a run without a plan, so no budget applies. An empty candidate list ends the run at
     * once with exhausted set and returns null.
     */
    fun start(
        servers: List<GroupedServer>,
        preferredProtocol: String
    ): GroupedServer? {
        autoSelectPlan = null
        recentFailures = emptySet()
        formalPlan = null
        formalSnapshot = null
        startedAtElapsedRealtimeMillis = null
        candidates = servers.quickTestCandidates(preferredProtocol).map { Candidate(
            nodeId = checkNotNull(it.preferredAndroidProtocol(preferredProtocol)?.nodeId),
            countryCode = it.display?.location?.countryCode ?: it.country
        ) }
        resultsByNodeId.clear()
        state = SharedNodeQuickTestUiState(isRunning = candidates.isNotEmpty(), totalCandidates = candidates.size, exhausted = candidates.isEmpty())
        return nextCandidate(servers, preferredProtocol)
    }

    fun start(
        snapshot: GroupedServerSnapshot,
        preferredProtocol: String,
        nowElapsedRealtimeMillis: Long,
        formal: Boolean = false
    ): GroupedServer? {
        // A snapshot without an auto-connect plan falls back to the list-based start and ignores
        // the clock and the formal flag.
        val plan = snapshot.autoConnect ?: return start(snapshot.servers, preferredProtocol)
        autoSelectPlan = null
        recentFailures = emptySet()
        formalPlan = plan
        formalSnapshot = snapshot
        startedAtElapsedRealtimeMillis = nowElapsedRealtimeMillis
        candidates = plan.candidates.map {
            Candidate(it.nodeId, it.countryCode, it)
        }
        resultsByNodeId.clear()
        state = SharedNodeQuickTestUiState(
            isRunning = candidates.isNotEmpty(),
            totalCandidates = candidates.size,
            exhausted = candidates.isEmpty(),
            totalBudgetMillis = plan.totalBudgetMillis,
            softNoticeMillis = plan.softNoticeMillis,
            perAttemptTimeoutMillis = plan.perAttemptTimeoutMillis,
            minRemainingToStartMillis = plan.minRemainingToStartMillis,
            formal = formal
        )
        return nextCandidate(snapshot, preferredProtocol, nowElapsedRealtimeMillis)
    }

    fun startAutoSelect(
        snapshot: GroupedServerSnapshot,
        preferredProtocol: String,
        nowElapsedRealtimeMillis: Long,
        recentFailures: Set<String>,
        activeLease: Boolean
    ): GroupedServer? {
        // Any earlier plan and results are dropped first, so a rejected plan leaves an idle
        // default state and returns null.
        releasePlan()
        resultsByNodeId.clear()
        candidates = emptyList()
        state = SharedNodeQuickTestUiState()
        // Only schema version 1 plans from the independent or free_shared pool start, and never
        // while a lease is active.
        val plan = snapshot.autoSelect?.takeIf {
            !activeLease &&
                it.schemaVersion == 1 &&
                it.pool in setOf("independent", "free_shared")
        } ?: return null
        return startAutomaticPlan(snapshot, plan, preferredProtocol, nowElapsedRealtimeMillis, recentFailures)
    }

    fun startBoostAutoSelect(
        snapshot: GroupedServerSnapshot,
        allowedNodeIds: List<String>,
        preferredProtocol: String,
        nowElapsedRealtimeMillis: Long,
        recentFailures: Set<String>
    ): GroupedServer? {
        reset()
        val auto = snapshot.autoSelect ?: return null
        // Blank and repeated ids are removed. Ids found in the snapshot (as a server id or a
        // protocol node id) come first in snapshot order, then the remaining allowed ids in caller
        // order. For example, allowed [b, a, z] with node a on the first server and server id b
        // second gives [a, b, z].
        val allowed = allowedNodeIds.filter { it.isNotBlank() }.distinct()
        val knownNodeIds = snapshot.servers.flatMap { server ->
            server.protocols.map(ServerProtocolEntry::nodeId) + server.id
        }.filter(allowed::contains)
        val candidates = (knownNodeIds + allowed).distinct().map { token ->
            val server = snapshot.servers.firstOrNull { it.id == token || it.protocols.any { protocol -> protocol.nodeId == token } }
            // Ids not found in the snapshot use the id itself as server id and display name, with
            // an empty country.
            AutoSelectCandidate(token, server?.id ?: token, server?.country.orEmpty(), server?.name ?: token)
        }
        // Relabelling the pool as "boost" makes nextAutomaticCandidate build servers directly
        // instead of checking eligibility.
        val plan = auto.copy(pool = "boost", candidates = candidates)
        return startAutomaticPlan(snapshot.copy(autoSelect = plan), plan, preferredProtocol, nowElapsedRealtimeMillis, recentFailures)
    }

    private fun startAutomaticPlan(
        snapshot: GroupedServerSnapshot,
        plan: AutoSelectPlan,
        preferredProtocol: String,
        nowElapsedRealtimeMillis: Long,
        recentFailures: Set<String>
    ): GroupedServer? {
        autoSelectPlan = plan
        this.recentFailures = recentFailures.toSet()
        formalSnapshot = snapshot
        // The auto-connect object built here carries only the budget values, with an empty
        // candidate list, so the budget helpers behave as for auto-connect runs. Automatic
        // candidates come from autoSelectPlan instead.
        formalPlan = SharedNodeAutoConnect(plan.schemaVersion, plan.totalBudgetMillis, plan.softNoticeMillis, plan.perAttemptTimeoutMillis, plan.minRemainingToStartMillis, emptyList())
        startedAtElapsedRealtimeMillis = nowElapsedRealtimeMillis
        // Recent failures are filtered out here, so they count neither as candidates nor as
        // results.
        candidates = toSessionCandidates(plan.candidates)
        state = SharedNodeQuickTestUiState(
            isRunning = candidates.isNotEmpty(), totalCandidates = candidates.size, exhausted = candidates.isEmpty(),
            totalBudgetMillis = plan.totalBudgetMillis, softNoticeMillis = plan.softNoticeMillis,
            perAttemptTimeoutMillis = plan.perAttemptTimeoutMillis, minRemainingToStartMillis = plan.minRemainingToStartMillis,
            formal = true, automatic = true, pool = plan.pool
        )
        return nextCandidate(snapshot, preferredProtocol, nowElapsedRealtimeMillis)
    }

    /**
     * Duplicate node ids keep their first occurrence. recentFailures must already hold the run's
     * set before this runs.
     */
    private fun toSessionCandidates(autoSelectCandidates: List<AutoSelectCandidate>): List<Candidate> =
        autoSelectCandidates.distinctBy(AutoSelectCandidate::nodeId)
            .filterNot { recentFailures.contains(it.nodeId) }
            .map { Candidate(it.nodeId, it.countryCode) }

    /**
     * The snapshot returned is the one captured at start or at the last adopted refresh, not
     * necessarily the newest one.
     */
    fun formalSnapshotForConnection(): GroupedServerSnapshot? =
        formalSnapshot.takeIf { state.isRunning && (!state.automatic || !state.budgetExpired) }

    /**
     * Stops a formal run and drops its plan, but keeps the results and the verified node in state.
     * An automatic run whose budget expired is left alone here and ends through
     * finishAutomaticCleanup.
     */
    fun completeFormal() {
        if (state.formal && (!state.automatic || !state.budgetExpired)) {
            state = state.copy(isRunning = false)
            releasePlan()
        }
    }

    private fun releasePlan() {
        autoSelectPlan = null
        recentFailures = emptySet()
        formalPlan = null
        formalSnapshot = null
        startedAtElapsedRealtimeMillis = null
    }

    /**
     * Takes in a refreshed snapshot mid-run while keeping results. An automatic run is cancelled
     * if the new snapshot lacks an auto-select plan or changes its schema version or pool.
     * totalCandidates counts recorded results plus the new untested candidates: with 2 results and
     * a new plan of 4 nodes, one of them already tested, it becomes 2 + 3 = 5.
     */
    fun adoptAllowedRefresh(snapshot: GroupedServerSnapshot, currentRecentFailures: Set<String>? = null) {
        if (formalPlan == null || !state.isRunning) return
        val currentAutomaticPlan = autoSelectPlan
        if (currentAutomaticPlan != null) {
            val nextPlan = snapshot.autoSelect
            if (nextPlan == null ||
                nextPlan.schemaVersion != currentAutomaticPlan.schemaVersion ||
                nextPlan.pool != currentAutomaticPlan.pool
            ) {
                cancel()
                releasePlan()
                return
            }
            autoSelectPlan = nextPlan
            // A null argument keeps the existing recent failures.
            currentRecentFailures?.let { recentFailures = it.toSet() }
            formalSnapshot = snapshot
            candidates = toSessionCandidates(nextPlan.candidates)
            state = state.copy(totalCandidates = resultsByNodeId.size + candidates.count { it.nodeId !in resultsByNodeId })
            return
        }
        formalSnapshot = snapshot
        // A refreshed snapshot without auto-connect leaves no candidates, so the next
        // nextCandidate call ends the run as exhausted unless the budget expires first.
        candidates = snapshot.autoConnect?.candidates.orEmpty()
            .distinctBy(SharedNodeAutoConnectCandidate::nodeId)
            .map { Candidate(it.nodeId, it.countryCode, it) }
        state = state.copy(totalCandidates = resultsByNodeId.size + candidates.count { it.nodeId !in resultsByNodeId })
    }

    fun recordFailure(nodeId: String, failureStage: SharedNodeFailureStage) {
        // Ignored once an automatic run's budget has expired. Only HTTPS_PROBE_FAILED counts as an
        // HTTPS failure; every other stage, UNKNOWN included, is recorded as a tunnel failure.
        if (state.automatic && state.budgetExpired) return
        recordResult(
            nodeId = nodeId,
            outcome = when (failureStage) {
                SharedNodeFailureStage.HTTPS_PROBE_FAILED -> SharedNodeQuickTestOutcome.HTTPS_FAILED
                else -> SharedNodeQuickTestOutcome.TUNNEL_FAILED
            }
        )
    }

    fun recordUnavailable(nodeId: String) {
        // Unlike recordFailure, this still records after the budget has expired.
        recordResult(nodeId = nodeId, outcome = SharedNodeQuickTestOutcome.UNAVAILABLE)
    }

    fun recordProbe(nodeId: String, accepted: Boolean, verified: Boolean, latencyMillis: Int?): Boolean {
        // Returns true only when the probe was both accepted and verified. That stops the run and
        // sets verifiedNodeId; otherwise the node is marked unverified and the run continues. A
        // node that already has a result keeps it, but a verified probe still stops the run.
        if (state.automatic && state.budgetExpired) return false
        val isVerified = accepted && verified
        recordResult(
            nodeId = nodeId,
            outcome = if (isVerified) {
                SharedNodeQuickTestOutcome.VERIFIED
            } else {
                SharedNodeQuickTestOutcome.UNVERIFIED
            },
            latencyMillis = latencyMillis
        )
        if (isVerified) {
            state = state.copy(
                isRunning = false,
                currentNodeId = null,
                verifiedNodeId = nodeId,
                cleanupComplete = null,
                exhausted = false,
                cancelled = false
            )
        }
        return isVerified
    }

    /**
     * Moves the given pending node ids to the front of the pending part, in the given order.
     * Tested candidates stay first and the rest keep their former order. For example, with A
     * tested and B, C, D pending, ordering [D, B] gives A, D, B, C. A duplicate id, or one that is
     * not pending, rejects the whole request unchanged.
     */
    fun orderNextAutomaticBatch(nodeIds: List<String>): Boolean {
        if (!state.isRunning || !state.automatic || state.budgetExpired) return false
        val pending = candidates.filterNot { it.nodeId in resultsByNodeId }
        val pendingByNodeId = pending.associateBy(Candidate::nodeId)
        if (nodeIds.distinct().size != nodeIds.size ||
            nodeIds.any { it !in pendingByNodeId }) {
            return false
        }
        candidates = candidates.filter { it.nodeId in resultsByNodeId } +
            nodeIds.map { checkNotNull(pendingByNodeId[it]) } +
            pending.filterNot { it.nodeId in nodeIds }
        return true
    }

    /**
     * Lists the plan entries of untested candidates in current test order; candidates absent from
     * the plan are left out.
     */
    fun pendingAutomaticCandidates(): List<AutoSelectCandidate> {
        val plan = autoSelectPlan ?: return emptyList()
        if (!state.isRunning || state.budgetExpired) return emptyList()
        val byNodeId = plan.candidates.associateBy(AutoSelectCandidate::nodeId)
        return candidates.filterNot { it.nodeId in resultsByNodeId }
            .mapNotNull { byNodeId[it.nodeId] }
    }

    fun recordCleanup(complete: Boolean) {
        // Only takes effect after a verified probe.
        if (state.verifiedNodeId == null) return
        state = state.copy(cleanupComplete = complete)
    }

    /**
     * Each untested candidate missing from the latest eligible servers is recorded UNAVAILABLE and
     * skipped. The loop therefore ends with either a server to test or an exhausted, stopped run.
     * The server returned comes from latestServers, not from the list given at start.
     */
    fun nextCandidate(
        latestServers: List<GroupedServer>,
        preferredProtocol: String
    ): GroupedServer? {
        if (!state.isRunning) return null
        val serversByNodeId = latestServers.quickTestCandidates(preferredProtocol).associateBy { server ->
            checkNotNull(server.preferredAndroidProtocol(preferredProtocol)?.nodeId)
        }
        while (true) {
            val candidate = candidates.firstOrNull { it.nodeId !in resultsByNodeId } ?: break
            val server = serversByNodeId[candidate.nodeId]
            if (server == null) {
                recordResult(candidate.nodeId, SharedNodeQuickTestOutcome.UNAVAILABLE)
                continue
            }
            state = state.copy(currentNodeId = candidate.nodeId)
            return server
        }
        state = state.copy(isRunning = false, currentNodeId = null, exhausted = true, cancelled = false)
        return null
    }

    fun nextCandidate(
        latestSnapshot: GroupedServerSnapshot,
        preferredProtocol: String,
        nowElapsedRealtimeMillis: Long
    ): GroupedServer? {
        // An automatic run whose budget has expired yields nothing until its cleanup finishes.
        if (!state.isRunning || (state.automatic && state.budgetExpired)) return null
        val currentPlan = formalPlan ?: return nextCandidate(latestSnapshot.servers, preferredProtocol)
        // A plan run with less than minRemainingToStartMillis left expires instead of starting
        // another attempt. For example, a 30000 budget and a 5000 minimum, started at 1000 and
        // checked at 27000, leaves 4000 and expires.
        if (!hasEnoughBudgetToStart(currentPlan, nowElapsedRealtimeMillis)) {
            expireBudget()
            return null
        }
        // Candidates are resolved against the snapshot captured at start or at the last refresh
        // whenever one exists.
        val currentSnapshot = formalSnapshot ?: latestSnapshot
        autoSelectPlan?.let { return nextAutomaticCandidate(currentSnapshot, it) }
        val formalCandidates = currentSnapshot.autoConnect?.candidates.orEmpty().associateBy {
            it.nodeId
        }
        val serversByNodeId = currentSnapshot.servers.quickTestCandidates(preferredProtocol).associateBy { server ->
            checkNotNull(server.preferredAndroidProtocol(preferredProtocol)?.nodeId)
        }
        while (true) {
            val candidate = candidates.firstOrNull { it.nodeId !in resultsByNodeId } ?: break
            val formalCandidate = formalCandidates[candidate.nodeId]
            if (formalCandidate == null) {
                recordResult(candidate.nodeId, SharedNodeQuickTestOutcome.UNAVAILABLE)
                continue
            }
            state = state.copy(currentNodeId = candidate.nodeId)
            // A candidate present in the plan but not among the eligible servers is still tried,
            // as a transient server built from its plan entry.
            return serversByNodeId[candidate.nodeId] ?: formalCandidate.toTransientGroupedServer()
        }
        state = state.copy(isRunning = false, currentNodeId = null, exhausted = true, cancelled = false, budgetExpired = false)
        return null
    }

    private fun nextAutomaticCandidate(snapshot: GroupedServerSnapshot, plan: AutoSelectPlan): GroupedServer? {
        val candidatesByNodeId = plan.candidates.associateBy(AutoSelectCandidate::nodeId)
        for (candidate in candidates) {
            if (candidate.nodeId in resultsByNodeId) continue
            // Candidates missing from the plan are skipped without recording a result.
            val autoCandidate = candidatesByNodeId[candidate.nodeId] ?: continue
            // For boost plans, any candidate in the plan is returned at once. It uses the snapshot
            // server with the same id or a minimal placeholder, with its protocols replaced by a
            // single vless entry for this node.
            if (plan.pool == "boost") {
                state = state.copy(currentNodeId = candidate.nodeId)
                val server = snapshot.servers.firstOrNull { it.id == autoCandidate.serverId }
                    ?: GroupedServer(autoCandidate.serverId, autoCandidate.displayName, null, autoCandidate.countryCode, "", "", "online")
                return server.copy(name = autoCandidate.displayName, protocols = listOf(ServerProtocolEntry("vless", candidate.nodeId, 443, "online")))
            }
            val server = snapshot.servers.firstOrNull { it.id == autoCandidate.serverId }
            val protocol = server?.protocols?.firstOrNull {
                it.nodeId == candidate.nodeId && it.protocol.equals("vless", true) && it.status.equals("online", true)
            }
            // Other pools need the plan's server to be online, unlocked and free-shared exactly
            // when the pool is free_shared, with an online vless entry for this node; the server
            // is then narrowed to that entry. Failing that, free_shared falls back to a transient
            // server built from the candidate and its 1-based plan position, while independent
            // gets none.
            val eligible = server?.takeIf {
                protocol != null && it.status.equals("online", true) &&
                    !it.locked && it.isFreeShared == (plan.pool == "free_shared")
            }?.copy(name = autoCandidate.displayName, protocols = listOf(checkNotNull(protocol)))
                ?: if (plan.pool == "free_shared") {
                    SharedNodeAutoConnectCandidate(
                        candidate.nodeId, autoCandidate.countryCode, plan.candidates.indexOf(autoCandidate) + 1,
                        autoCandidate.displayName
                    ).toTransientGroupedServer().copy(id = autoCandidate.serverId)
                } else null
            // snapshot.canStartConnection must also accept the server. Any rejection records the
            // node UNAVAILABLE and moves on to the next one.
            if (eligible != null && eligible.isFreeShared == (plan.pool == "free_shared") &&
                snapshot.canStartConnection(eligible, true)) {
                state = state.copy(currentNodeId = candidate.nodeId)
                return eligible
            }
            recordUnavailable(candidate.nodeId)
        }
        // Reached when no untested plan candidate could start.
        state = state.copy(isRunning = false, currentNodeId = null, exhausted = true, cancelled = false, budgetExpired = false)
        return null
    }

    /**
     * Each attempt gets the per-attempt timeout capped by the remaining budget, never below 0. For
     * example, 15000 per attempt with 9000 left gives 9000.
     */
    fun currentAttemptTimeoutMillis(nowElapsedRealtimeMillis: Long): Long {
        val plan = formalPlan ?: return 0L
        return minOf(plan.perAttemptTimeoutMillis, remainingBudgetMillis(nowElapsedRealtimeMillis)).coerceAtLeast(0L)
    }

    /**
     * Returns true at most once per run, on the first call after softNoticeMillis have passed
     * since the start.
     */
    fun markSoftNoticeIfDue(nowElapsedRealtimeMillis: Long): Boolean {
        val plan = formalPlan ?: return false
        val startedAt = startedAtElapsedRealtimeMillis ?: return false
        if (state.softNoticeVisible || nowElapsedRealtimeMillis - startedAt < plan.softNoticeMillis) {
            return false
        }
        state = state.copy(softNoticeVisible = true)
        return true
    }

    /**
     * While budgetExpired is set, recordFailure, recordProbe, orderNextAutomaticBatch and
     * automatic nextCandidate calls have no effect.
     */
    fun expireBudget() {
        if (!state.isRunning) return
        // Automatic runs stay running until their cleanup has finished.
        state = state.copy(isRunning = state.automatic, currentNodeId = null, exhausted = false, cancelled = false, budgetExpired = true)
    }

    /**
     * An incomplete cleanup keeps the run marked running, so a later call can finish it. A
     * complete one stops the run, flags it exhausted and drops the plan.
     */
    fun finishAutomaticCleanup(complete: Boolean) {
        if (!state.automatic || !state.budgetExpired) return
        state = state.copy(isRunning = !complete, cleanupComplete = complete, exhausted = complete)
        if (complete) {
            releasePlan()
        }
    }

    /**
     * Stops the run but keeps the results and the plan; reset also clears those.
     */
    fun cancel() {
        state = state.copy(isRunning = false, currentNodeId = null, exhausted = false, cancelled = true, budgetExpired = false)
    }

    private fun hasEnoughBudgetToStart(plan: SharedNodeAutoConnect, nowElapsedRealtimeMillis: Long): Boolean =
        remainingBudgetMillis(nowElapsedRealtimeMillis) >= plan.minRemainingToStartMillis

    /**
     * Without a plan the budget is unlimited, and with a plan but no start time it is 0.
     * Otherwise, for example, a 30000 total started at 1000 and checked at 12000 leaves 19000,
     * never below 0.
     */
    fun remainingBudgetMillis(nowElapsedRealtimeMillis: Long): Long =
        formalPlan?.let { plan ->
            startedAtElapsedRealtimeMillis
                ?.let { started -> (plan.totalBudgetMillis - (nowElapsedRealtimeMillis - started)).coerceAtLeast(0L) }
                ?: 0L
        } ?: Long.MAX_VALUE

    /**
     * Null unless a plan run with a start time is active.
     */
    fun budgetDeadlineElapsedMillis(): Long? =
        formalPlan?.let { plan -> startedAtElapsedRealtimeMillis?.plus(plan.totalBudgetMillis) }

    private fun recordResult(
        nodeId: String,
        outcome: SharedNodeQuickTestOutcome,
        latencyMillis: Int? = null
    ) {
        // The first result per node wins, and later calls for the same node are ignored.
        // countryCode comes from the current candidate list and is null for nodes not in it.
        if (nodeId in resultsByNodeId) return
        resultsByNodeId[nodeId] = SharedNodeQuickTestResult(
            nodeId = nodeId,
            countryCode = candidates.firstOrNull { it.nodeId == nodeId }?.countryCode,
            outcome = outcome,
            latencyMillis = latencyMillis
        )
        // The UI state gets a fresh list copy, so later map changes do not alter it.
        state = state.copy(results = resultsByNodeId.values.toList())
    }
}

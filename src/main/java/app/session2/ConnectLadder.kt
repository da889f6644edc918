/*
 * Walks a connection-recovery ladder for one server entry: S1 tries same-region servers, S2 falls
 * back to list-order or auto-select plan candidates, and S3 retries through that fallback path.
 * Callers call nextCandidate repeatedly; it returns null once a hold is set, once the same-region
 * window and the fallback attempts or budget are spent, or when nothing qualifies. Each pick goes
 * into excludedIds, which is passed as the exclusion set to later eligibility checks. Level
 * changes made through setLevel and every pick are reported through eventSink, and pickReason
 * labels the latest choice from the level and the last pick.
 */
package app.session2

import app.model.GroupedServer
import app.model.RouteHelper
import app.model.AutoSelectPlan

class ConnectLadder(
    val trigger: ConnectMode,
    val serverEntry: GroupedServer,
    val originNodeId: String,
    val startMs: Long,
    val autoMode: Boolean,
    val eventSink: (String, Map<String, Any?>) -> Unit
) {
    /**
     * Insertion-ordered set seeded with the entry's own id; recordPick adds each picked server so
     * that later eligibility checks exclude it.
     */
    val excludedIds = linkedSetOf(serverEntry.id)
    /**
     * Counts fallback picks at S2 or S3; when no covering plan budget applies, this is limited to
     * 2.
     */
    var alternateCount = 0
    /**
     * Counts S1 picks only; the same-region search stops once it reaches 2.
     */
    var regionPicks = 0
    var round = 0
    @JvmField
    var level = RouteStatus.S0
    /**
     * While non-null, setLevel ignores changes and nextCandidate returns null.
     */
    var hold: TelemetryEvent? = null
    var lastPick: LadderCandidate? = null
    var dormant = false
    /**
     * Set by the first call that reaches the fallback stage; a plan budget is measured from this
     * time.
     */
    var firstSeenMs: Long? = null
    /**
     * Start of the same-region window, used only when it is not earlier than startMs.
     */
    var lastSwitchMs: Long? = null
    var sticky = false

    init {
        eventSink("ladder_start", mapOf("trigger" to trigger.code, "origin" to originNodeId, "mode" to if (autoMode) "auto" else "manual"))
        // An initial connect goes straight to S1, which logs the exit from S0; other triggers only
        // report the starting level.
        if (trigger === ConnectMode.INITIAL_CONNECT) setLevel(RouteStatus.S1) else reportLevel()
    }

    fun hasHold(): Boolean = hold != null

    fun getLevel(): RouteStatus = level

    fun setLevel(value: RouteStatus) {
        // Repeated values are ignored, so no duplicate exit or level events are emitted.
        if (hasHold() || value == level) return
        eventSink("ladder_exit", mapOf("type" to LevelTransition(value).type, "level" to level.code))
        level = value
        reportLevel()
    }

    fun reportLevel() {
        eventSink("ladder_level", mapOf("level" to level.code, "round" to round))
    }

    fun nextCandidate(
        servers: List<GroupedServer>,
        plan: AutoSelectPlan?,
        preferredIds: Set<String>,
        protocol: String,
        nowMs: Long
    ): LadderCandidate? {
        if (hasHold()) return null
        // A ladder still at S0 moves to S1 on its first request.
        if (level === RouteStatus.S0) setLevel(RouteStatus.S1)
        val current = level
        val retrying = current === RouteStatus.S3
        // Preferred ids are favoured only on an initial connect, and not in the retry stage.
        val preferKnown = trigger === ConnectMode.INITIAL_CONNECT && !retrying
        val originId = serverEntry.id
        var fallback: List<LadderCandidate> = emptyList()
        if (!retrying && current === RouteStatus.S1) {
            val switchMs = lastSwitchMs
            // E.g. startMs 1_000 with no switch recorded: at nowMs 80_000 the elapsed 79_000 is
            // inside the window, while at 95_000 it is not.
            val baseMs = if (switchMs != null && switchMs >= startMs) switchMs else startMs
            // Same-region candidates are only tried twice and within 90 seconds of the last switch.
            if (regionPicks < 2 && nowMs - baseMs < 90_000L) {
                var sameRegion: List<LadderCandidate> = emptyList()
                if (!RouteHelper.isStandalone(serverEntry)) {
                    val group = ServerGroups.groupKey(serverEntry)
                    val region = LadderRules.regionOf(serverEntry)
                    if (region != null) {
                        val excluded = excludedIds + originId
                        // Keys servers by their node id for the given protocol so that alternate
                        // node ids resolve to servers; when keys collide, later servers overwrite
                        // earlier ones.
                        val byNodeId = servers.associateBy { RouteHelper.protocolEntry(protocol, it)?.nodeId }
                        val picked = LinkedHashMap<String, LadderCandidate>()
                        val origin = servers.firstOrNull { it.id == originId }
                        // Alternates come from the origin's current copy in the list when one is
                        // present, otherwise from the ladder's own entry.
                        for (alternateId in origin?.alternates ?: serverEntry.alternates) {
                            val server = byNodeId[alternateId]
                            if (server != null && LadderRules.regionOf(server) == region && !picked.containsKey(server.id)) {
                                val nodeId = LadderRules.eligibleNodeId(server, group, excluded, preferredIds, protocol, preferKnown)
                                if (nodeId != null) {
                                    picked[server.id] = LadderCandidate(server, nodeId, CandidateSource.ALTERNATES, RouteStatus.S1)
                                }
                            }
                        }
                        val city = LadderRules.cityOf(serverEntry)
                        // The other same-region servers follow; the stable sort puts same-city
                        // servers first and keeps list order within each group.
                        for (server in servers.filter { LadderRules.regionOf(it) == region }.sortedBy { LadderRules.cityOf(it) != city }) {
                            if (picked.containsKey(server.id)) continue
                            val nodeId = LadderRules.eligibleNodeId(server, group, excluded, preferredIds, protocol, preferKnown) ?: continue
                            picked[server.id] = LadderCandidate(server, nodeId, CandidateSource.LIST_ORDER, RouteStatus.S1)
                        }
                        sameRegion = picked.values.toList()
                        // Moves preferred servers to the front while keeping their relative order.
                        if (preferKnown) sameRegion = sameRegion.sortedBy { it.server.id !in preferredIds }
                    }
                }
                val pick = sameRegion.firstOrNull()
                if (pick != null) {
                    recordPick(pick)
                    return pick
                }
            }
            // Drops to the fallback stage when the window or the pick count is used up, or when no
            // same-region server qualifies.
            setLevel(RouteStatus.S2)
        }
        if (firstSeenMs == null) firstSeenMs = nowMs
        // A budget applies only when the plan covers this entry.
        val budgetMs = plan?.takeIf { LadderRules.planCovers(it, serverEntry) }?.budgetMs
        val withinBudget = budgetMs == null || nowMs - firstSeenMs!! < budgetMs
        // Without a budget, at most two fallback picks are made; with one, picks continue until it
        // elapses, e.g. budget 20_000 and firstSeenMs 5_000 still allow a pick at nowMs 24_000.
        val maxAttempts = if (budgetMs == null) 2 else Int.MAX_VALUE
        if (withinBudget && alternateCount < maxAttempts) {
            // Standalone entries get no fallback candidates, so the call ends with null.
            if (!RouteHelper.isStandalone(serverEntry)) {
                val group = ServerGroups.groupKey(serverEntry)
                val excluded = excludedIds + originId
                fallback = if (plan == null || !LadderRules.planCovers(plan, serverEntry)) {
                    // Walk the list starting right after the origin server and wrap around.
                    val originIndex = servers.indexOfFirst { it.id == originId }
                    // E.g. servers A, B, C, D with origin B give C, D, A; if the origin is not in
                    // the list, the list is used as is. Only the first two eligible servers are
                    // kept.
                    val ordered = if (originIndex >= 0) servers.drop(originIndex + 1) + servers.take(originIndex) else servers
                    val candidates = ordered.mapNotNull { server ->
                        LadderRules.eligibleNodeId(server, group, excluded, preferredIds, protocol, preferKnown)
                            ?.let { LadderCandidate(server, it, CandidateSource.LIST_ORDER, RouteStatus.S2) }
                    }
                    (if (preferKnown) candidates.sortedBy { it.server.id !in preferredIds } else candidates).take(2)
                } else {
                    val byId = servers.associateBy { it.id }
                    // Keeps plan order; an entry counts only when the eligible node for its server
                    // equals the plan's node id, and each server is used once.
                    val candidates = plan.candidates.mapNotNull { entry ->
                        val server = byId[entry.serverId] ?: return@mapNotNull null
                        LadderRules.eligibleNodeId(server, group, excluded, preferredIds, protocol, preferKnown)
                            ?.takeIf { it == entry.nodeId }
                            ?.let { LadderCandidate(server, it, CandidateSource.AUTO_SELECT, RouteStatus.S2) }
                    }.distinctBy { it.server.id }
                    if (preferKnown) candidates.sortedBy { it.server.id !in preferredIds } else candidates
                }
            }
            val pick = fallback.firstOrNull()
            if (pick != null) {
                // Counts toward maxAttempts; a pick made in the retry stage is relabelled S3,
                // which pickReason reports as the retry stage.
                alternateCount++
                val promoted = LadderCandidate(
                    pick.server,
                    pick.nodeId,
                    pick.source,
                    if (retrying) RouteStatus.S3 else RouteStatus.S2
                )
                recordPick(promoted)
                return promoted
            }
        }
        // Reached when the ladder is held, out of budget or attempts, or when no candidate
        // qualifies.
        return null
    }

    fun reportCandidate(nodeId: String, stage: String?) {
        // Always reported as a failure, tagged with the current ladder level.
        eventSink("candidate_result", mapOf("node" to nodeId, "ok" to false, "stage" to stage, "level" to level.code))
    }

    fun reportQuotaUnknown(query: String) {
        eventSink("quota_unknown_allowed", mapOf("query" to query, "level" to level.code))
    }

    fun recordPick(pick: LadderCandidate) {
        // Only same-region picks count toward the two-pick limit; the event carries the ladder's
        // level, not the pick's.
        if (pick.level === RouteStatus.S1) regionPicks++
        excludedIds.add(pick.server.id)
        lastPick = pick
        eventSink("candidate_pick", mapOf("node" to pick.nodeId, "source" to pick.source.code, "level" to level.code))
    }

    /**
     * The retry stage takes precedence; a later fallback pick of any source maps to auto_select.
     */
    fun pickReason(): String = when {
        level === RouteStatus.S3 -> "retry_loop"
        lastPick == null -> "same_node"
        lastPick?.level === RouteStatus.S1 -> "same_region"
        else -> "auto_select"
    }
}

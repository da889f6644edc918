/*
 * Drives a dedicated-node promo screen through one StateFlow of DedicatedUiState, which every
 * method reads and rewrites with copy updates. A poll job runs only while startPolling is in
 * effect and the current node is in an active state, and at most one connect job is launched at a
 * time for a ready node. Fetched node lists and status changes update the node, page and notice
 * fields. A node seen in REPLACING is remembered so that its later READY status launches a
 * follow-up job with its server id. Feedback types are turned into notices, and some of them also
 * change the page, node or promo fields.
 */
package app.session2

import app.billing.CallRunner
import app.billing.FetchFailure
import app.billing.FetchSuccess
import app.billing.ResultCollector
import app.functions.Callback
import app.model.DedicatedNode
import app.model.FeedbackType
import app.model.NodeStatus
import app.model.VpnNodeUtils
import app.result.AuthResult
import app.scope.ClientScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PromoConnectionController internal constructor(
    private val dispatcher: CallRunner,
    private val scope: ClientScope,
    private val repository: AwaitStateCoroutine,
    private val settings: SubmitTextCoroutine,
    private val connector: NodeEndpointWatcher,
) {
    private val nowProvider: () -> Any? = InstantNowFunction.NOW
    private val delayProvider: () -> Any? = { null }
    private val timeoutMillis: Long = 5000L

    /**
     * Holds the state that callers observe through the read-only state view; only this class
     * writes it.
     */
    private val stateFlow = MutableStateFlow<DedicatedUiState>(DedicatedUiState())
    val state: StateFlow<DedicatedUiState> = stateFlow.asStateFlow()

    /**
     * Handles of the running poll and connect jobs; ensureJob and connect check isActive on them
     * so they do not launch a second copy while one is running.
     */
    private var pollJob: Job? = null
    private var connectJob: Job? = null
    /**
     * Set only between startPolling and stopPolling; ensureJob does not launch anything while it
     * is false.
     */
    private var started: Boolean = false
    private var pendingRequest: AuthResult? = null
    /**
     * Node id last seen in REPLACING status; handleStatusChange clears it when no node is known or
     * when that node leaves REPLACING and CHECKING.
     */
    private var replacingServerId: String? = null

    /**
     * Cancels both jobs without nulling their handles, resets replacement tracking, and replaces
     * the whole state with defaults; the started flag is left as it is.
     */
    internal fun clear() {
        pollJob?.cancel()
        connectJob?.cancel()
        pendingRequest = null
        replacingServerId = null
        stateFlow.value = DedicatedUiState()
    }

    /**
     * Marks the action busy only if the node allows it. RENEWAL needs READY, at least one IP
     * change left and traffic not exhausted, while ROTATE accepts READY, EXPIRED_GRACE or FAILED.
     * Example: a READY node with ipChangesRemaining 0 rejects RENEWAL but accepts ROTATE. Without
     * a node, or when the action is not allowed, the state stays unchanged.
     */
    internal fun updateSubmitting(action: ServerAction) {
        val current = stateFlow.value
        val node = current.node ?: return
        val canAct = when (action) {
            ServerAction.RENEWAL -> node.status == NodeStatus.READY &&
                node.ipChangesRemaining > 0 && !node.trafficExhausted
            ServerAction.ROTATE -> node.status in setOf(
                NodeStatus.READY, NodeStatus.EXPIRED_GRACE, NodeStatus.FAILED
            )
        }
        if (canAct) stateFlow.update { it.copy(busy = action) }
    }

    /**
     * Resets only the busy action; notice and page stay as they are.
     */
    internal fun clearError() {
        stateFlow.update { it.copy(busy = null) }
    }

    /**
     * Stops polling but leaves the connect job and the started flag untouched.
     */
    internal fun close() {
        stateFlow.update { it.copy(page = DedicatedPage.CLOSED, notice = null, busy = null) }
        pollJob?.cancel()
        pollJob = null
    }

    /**
     * Called by DedicatedNodeScreen while it is shown; ensureJob polls only between these two.
     */
    internal fun startPolling() {
        started = true
        ensureJob()
    }

    internal fun stopPolling() {
        started = false
        pollJob?.cancel()
        pollJob = null
    }

    /**
     * Only CONFIRM steps back, to REGIONS; every other page closes through close(), which also
     * cancels polling.
     */
    internal fun goBack() {
        val current = stateFlow.value
        val next = when (current.page) {
            DedicatedPage.CONFIRM -> DedicatedPage.REGIONS
            else -> DedicatedPage.CLOSED
        }
        if (next == DedicatedPage.CLOSED) {
            close()
            return
        }
        stateFlow.update { it.copy(page = next, notice = null) }
    }

    /**
     * Does nothing without a node or when VpnNodeUtils.isReady rejects it; otherwise the callback
     * is handed on together with this controller and the node.
     */
    internal fun onConnect(onConnect: Callback) {
        val current = stateFlow.value.node ?: return
        if (!VpnNodeUtils.isReady(current)) return
        connect(ResolveCoroutine(this, current, onConnect))
    }

    /**
     * Launches RegionSyncLoop only when a node exists, polling has been started and the node's
     * status counts as active, and no earlier poll job is still active.
     */
    private fun ensureJob() {
        val node = stateFlow.value.node ?: return
        if (!started || !VpnNodeUtils.isActiveState(node.status)) return
        if (pollJob?.isActive != true) {
            val handle = scope.launch(block = RegionSyncLoop(this))
            pollJob = handle
        }
    }

    /**
     * A call made while a connect job is active is dropped, not queued.
     */
    private fun connect(callback: Callback) {
        if (connectJob?.isActive == true) return
        connectJob = scope.launch(block = CancellableRetryJob(this, callback))
    }

    private fun applyStatus(node: DedicatedNode) {
        val previous = stateFlow.value.node
        stateFlow.update { it.copy(node = node) }
        handleStatusChange(node, previous)
        // READY raises a notice only when the same node id moves there from a status that
        // isActiveState accepts and that is not DELETING. The first load (previous is null) or a
        // change to a different node id raises none.
        val readyChanged = node.status == NodeStatus.READY && previous != null &&
            previous.nodeId == node.nodeId &&
            VpnNodeUtils.isActiveState(previous.status) &&
            previous.status != NodeStatus.DELETING
        if (readyChanged) stateFlow.update { it.copy(notice = NoticeKind.READY) }
        // A node that has just become FAILED while PROGRESS or CONFIRM is shown sends the user
        // back to REGIONS. It keeps any region already chosen, or else uses the node's region, and
        // launches a reconcile job. A node that was FAILED before triggers nothing.
        if (node.status == NodeStatus.FAILED && previous?.status != NodeStatus.FAILED &&
            stateFlow.value.page in setOf(DedicatedPage.PROGRESS, DedicatedPage.CONFIRM)) {
            stateFlow.update {
                it.copy(
                    page = DedicatedPage.REGIONS,
                    selectedRegionId = it.selectedRegionId ?: node.regionId,
                    notice = NoticeKind.REGION_UNAVAILABLE,
                )
            }
            scope.launch(block = ReconcileStatusJob(this))
        }
    }

    /**
     * ENTITLEMENT_REQUIRED and DISABLED yield no notice, so any existing notice stays; the other
     * types may change state before their notice is set.
     */
    private fun reportError(type: FeedbackType) {
        val notice: NoticeKind? = when (type) {
            FeedbackType.INVALID_CODE -> NoticeKind.GENERIC
            FeedbackType.ENTITLEMENT_REQUIRED -> { stateFlow.update { it.copy(page = DedicatedPage.INTRO, notEntitled = null) }; null }
            FeedbackType.PROMO_ENDED -> { stateFlow.update { it.copy(promoEnded = true) }; NoticeKind.PROMO_ENDED }
            FeedbackType.QUOTA_EXCEEDED -> NoticeKind.QUOTA_EXCEEDED
            // Setting remaining IP changes to zero makes updateSubmitting reject RENEWAL
            // afterwards.
            FeedbackType.VALIDATION -> { stateFlow.update { it.copy(node = it.node?.copy(ipChangesRemaining = 0)) }; NoticeKind.IP_CHANGE_LIMIT }
            FeedbackType.SERVER_NOT_FOUND -> { stateFlow.update { it.copy(node = null) }; NoticeKind.NOT_FOUND }
            FeedbackType.DISABLED -> { stateFlow.update { it.copy(page = DedicatedPage.CLOSED, node = null) }; null }
            FeedbackType.NETWORK -> NoticeKind.NETWORK
            FeedbackType.REGION_UNAVAILABLE -> NoticeKind.REGION_UNAVAILABLE
            FeedbackType.DEVICE_BUSY -> NoticeKind.BUSY
            else -> NoticeKind.GENERIC
        }
        if (notice != null) stateFlow.update { it.copy(notice = notice) }
    }

    /**
     * On success the node is replaced, promoUntil keeps its old value when the response has none,
     * and listLoaded is reset to null before ensureJob is tried again. A failure changes state
     * only for DISABLED.
     */
    private suspend fun refresh() {
        when (val result = dispatcher.withDispatcher(ResultCollector(dispatcher))) {
            is FetchSuccess -> {
                val nodes = result.a.nodes
                // Prefers the first selectable node and otherwise takes the first; an empty list
                // yields no node.
                val current = nodes.firstOrNull { node -> VpnNodeUtils.isSelectable(node) }
                val resolved = current ?: nodes.firstOrNull()
                // Replacement tracking compares against the node held before this update.
                handleStatusChange(resolved, stateFlow.value.node)
                stateFlow.update {
                    it.copy(
                        node = resolved,
                        promoUntil = result.a.promoUntil ?: it.promoUntil,
                        listLoaded = null,
                    )
                }
                ensureJob()
            }
            is FetchFailure -> if (result.a == FeedbackType.DISABLED) {
                stateFlow.update { it.copy(node = null, promoUntil = null) }
            }
        }
    }

    /**
     * Only PENDING and REPLACING map to PROGRESS; every other status, FAILED included, maps to
     * MANAGE.
     */
    private fun stepFor(node: DedicatedNode): DedicatedPage =
        when (node.status) {
            NodeStatus.READY -> DedicatedPage.MANAGE
            NodeStatus.PENDING, NodeStatus.REPLACING -> DedicatedPage.PROGRESS
            NodeStatus.FAILED -> DedicatedPage.MANAGE
            else -> DedicatedPage.MANAGE
        }

    /**
     * Once its node id is tracked, READY for that id clears the tracking and launches
     * SuspendingCallJob with the trimmed server id. The server id falls back to the previous
     * node's, and a blank or missing id launches nothing. A node with a different id leaves the
     * tracking unchanged.
     */
    private fun handleStatusChange(node: DedicatedNode?, previous: DedicatedNode?) {
        if (node == null) {
            replacingServerId = null
            return
        }
        if (node.status == NodeStatus.REPLACING) replacingServerId = node.nodeId

        val nodeId = node.nodeId
        if (replacingServerId != nodeId) return

        when (node.status) {
            NodeStatus.READY -> {
                replacingServerId = null
                val serverId = (node.serverId ?: previous?.serverId)
                    ?.trim()?.takeIf(String::isNotEmpty)
                if (serverId != null) {
                    scope.launch(block = SuspendingCallJob(this, serverId))
                }
            }
            in keepStatuses -> Unit
            else -> replacingServerId = null
        }
    }

    companion object {
        /**
         * Statuses during which a tracked replacement is still awaited.
         */
        private val keepStatuses = setOf(NodeStatus.REPLACING, NodeStatus.CHECKING)
    }
}

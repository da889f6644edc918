/*
 * Depending on the constructor used, the class verifies connectivity, holds record-formatting
 * callbacks and a sink, or drives an anchored drag state, and it casts its untyped fields back to
 * each role's types where they are used. In the connectivity role, relaunchCollector launches
 * verifyLimited, which probes repeatedly while the system status stays LIMITED, writes its own
 * status into a state flow and logs each outcome through reportState. In the drag role, the
 * offset, anchor set, current value and in-progress target live in Compose state, settleOffset
 * runs drags under a DragMutex and then snaps to a nearby anchor, and findSnapTarget and
 * computeOffset pick and clamp positions. Each method relies on the field layout set by its own
 * role's constructor.
 */
package app.session

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import app.anchors.AnchorSet
import app.anchors.AnchoredDragBlock
import app.anchors.AnchoredTargetBlock
import app.anchors.DragMutex
import app.anchors.DragScopeImpl
import app.animation.SettleAnimation
import app.compose.ComposeScope
import app.bootstrap.ConnectivityStatus
import app.diagnostics.ProbeDiagnostics
import app.drag.DragPriority
import app.gesture.PositionalThreshold
import app.monitor.MonitorAdapter
import app.motion.VelocityThreshold
import app.session2.DelayedStep
import app.sinks.RecordSink
import java.io.Serializable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// One class backs three roles (connectivity verification, record filtering and anchored
// dragging); each constructor fills the shared fields for its own role.
@Suppress("UNCHECKED_CAST")
class NetworkMonitor {
    val system: Any?
    val block: Any?
    val tag: Serializable
    val domainProvider: Any?
    val logger: (Any?) -> Any?
    val singleProbe: Any?
    val apiCheck: Any?
    val tunnelCheck: Any?
    val systemFlow: Any?
    val connectionState: Any?
    val mutex: Any?
    var pendingHolder: Any? = null
    /**
     * Holds the running verification Job in the connectivity role, the record sink in the
     * filtering role, and the DragScopeImpl handed to drag blocks in the drag role.
     */
    var relaunchJob: Any? = null

    /**
     * Connectivity role: block is the reachability probe, and the three Boolean callbacks decide
     * whether a failed probe is suppressed.
     */
    constructor(
        system: StateFlow<ConnectivityStatus>,
        block: DelayedStep,
        tag: String,
        domainProvider: () -> String?,
        logger: (String) -> Unit,
        singleProbe: () -> Boolean,
        apiCheck: () -> Boolean,
        tunnelCheck: () -> Boolean
    ) {
        this.system = system
        this.block = block
        this.tag = tag
        this.domainProvider = domainProvider
        this.logger = logger as (Any?) -> Any?
        this.singleProbe = singleProbe
        this.apiCheck = apiCheck
        this.tunnelCheck = tunnelCheck

        // The own state starts optimistic: a LIMITED system state is only trusted after verification
        val initialStatus = system.value
        // For example, a system status of LIMITED at construction starts the own state as ONLINE,
        // while any other status is copied unchanged.
        val flow = MutableStateFlow(
            if (initialStatus == ConnectivityStatus.LIMITED) ConnectivityStatus.ONLINE else initialStatus
        )
        this.systemFlow = flow
        this.connectionState = flow.asStateFlow()
        // Serializes probe calls so that overlapping verification runs never probe at the same
        // time.
        this.mutex = Mutex()
    }

    /**
     * Record-filtering role: the formatters, combiner, fatal check and sink are stored in the
     * shared fields and are not read by any method of this class.
     */
    constructor(
        label: String,
        category: String,
        formatTime: (Any?) -> Any?,
        formatLevel: (Any?) -> Any?,
        formatTag: (Any?) -> Any?,
        formatMessage: (Any?) -> Any?,
        combine: Function<Any?>,
        formatThread: (Any?) -> Any?,
        formatStack: (Any?) -> Any?,
        formatExtra: (Any?) -> Any?,
        formatFields: (Any?) -> Any?,
        isFatalRecord: (Any?) -> Boolean,
        sink: RecordSink?
    ) {
        this.tag = label
        this.system = category
        this.logger = formatTime
        this.block = formatLevel
        this.domainProvider = formatTag
        this.singleProbe = formatMessage
        this.mutex = combine
        this.apiCheck = formatThread
        this.tunnelCheck = formatStack
        this.systemFlow = formatExtra
        this.pendingHolder = formatFields
        this.connectionState = isFatalRecord
        this.relaunchJob = sink
    }

    /**
     * Convenience form that treats no record as fatal by default and passes no sink.
     */
    constructor(
        label: String,
        category: String,
        formatTime: (Any?) -> Any?,
        formatLevel: (Any?) -> Any?,
        formatTag: (Any?) -> Any?,
        formatMessage: (Any?) -> Any?,
        combine: Function<Any?>,
        formatThread: (Any?) -> Any?,
        formatStack: (Any?) -> Any?,
        formatExtra: (Any?) -> Any?,
        formatFields: (Any?) -> Any?,
        isFatalRecord: (Any?) -> Boolean = { false }
    ) : this(
        label, category, formatTime, formatLevel, formatTag, formatMessage, combine, formatThread,
        formatStack, formatExtra, formatFields, isFatalRecord, null
    )

    /**
     * Drag role: confirmValueChange is stored in logger and gates every snap performed in
     * settleOffset.
     */
    constructor(
        initialValue: ComposeScope,
        positionalThreshold: PositionalThreshold,
        velocityThreshold: VelocityThreshold,
        animationSpec: SettleAnimation,
        confirmValueChange: (Any?) -> Boolean
    ) {
        this.tag = positionalThreshold
        this.system = velocityThreshold
        this.block = animationSpec
        this.logger = confirmValueChange
        this.domainProvider = DragMutex()
        this.singleProbe = MonitorAdapter(this)
        this.apiCheck = mutableStateOf<Any?>(initialValue)
        // Yields the target of a running targeted settle, set through setAnchor, and otherwise the
        // current value.
        this.tunnelCheck = derivedStateOf {
            (mutex as MutableState<Any?>).value ?: (apiCheck as MutableState<Any?>).value
        }
        derivedStateOf {
            val offset = (systemFlow as MutableFloatState).floatValue
            if (offset.isNaN()) {
                (apiCheck as MutableState<Any?>).value
            } else {
                getAnchorState().closestAnchor(offset) ?: (apiCheck as MutableState<Any?>).value
            }
        }
        // NaN marks an offset that has not been set yet, so getOffset throws on it and
        // computeOffset starts from 0.
        this.systemFlow = mutableFloatStateOf(Float.NaN)
        this.connectionState = mutableFloatStateOf(0.0f)
        this.mutex = mutableStateOf<Any?>(null)
        // Starts with no anchors, so closestAnchor results and snapping depend on anchors being
        // supplied later.
        this.pendingHolder = mutableStateOf(AnchorSet(emptyMap()))
        this.relaunchJob = DragScopeImpl(this)
    }

    /**
     * Loops only while the system flow reports LIMITED, so a system change to any other status
     * ends verification after the current step.
     */
    private suspend fun verifyLimited(trigger: String) {
        var currentTrigger = trigger
        var failures = 0
        while ((system as StateFlow<*>).value == ConnectivityStatus.LIMITED) {
            // Probe exceptions count as unreachable, but CancellationException is rethrown so that
            // cancelling from relaunchCollector still stops the loop.
            val reachable = (mutex as Mutex).withLock {
                runCatching { (block as suspend () -> Boolean).invoke() }
                    .onFailure { if (it is CancellationException) throw it }.getOrDefault(false)
            }
            // The probe can take a while, so the system status is checked again and nothing is
            // written if it left LIMITED in the meantime.
            if ((system as StateFlow<*>).value != ConnectivityStatus.LIMITED) return

            if (reachable) {
                ProbeDiagnostics.lastVerifyResult = "ok"
                (systemFlow as MutableStateFlow<ConnectivityStatus>).value = ConnectivityStatus.ONLINE
                reportState(ConnectivityStatus.LIMITED, "reachable", ConnectivityStatus.ONLINE, currentTrigger, null)
                return
            }

            ProbeDiagnostics.lastVerifyResult = "failed"
            failures++

            // A failed probe does not downgrade the own state while a tunnel is up, after a single
            // unconfirmed failure, or while the API answered recently
            val suppressed: String? =
                if (runCatching { (tunnelCheck as () -> Boolean).invoke() }.getOrDefault(false)) {
                    // A tunnel resets the failure count, so the single-probe grace applies again
                    // after the tunnel goes away.
                    failures = 0
                    "tunnel_present"
                } else if (failures < 2 &&
                    !runCatching { (singleProbe as () -> Boolean).invoke() }.getOrDefault(false)
                ) {
                    "single_probe"
                } else if (runCatching { (apiCheck as () -> Boolean).invoke() }.getOrDefault(false)) {
                    "recent_api_ok"
                } else {
                    null
                }

            // Worked case: the first failure with no tunnel and singleProbe false gives failures=1
            // and "single_probe", keeping ONLINE with a 3 s retry; the second failure gives
            // failures=2 and skips that branch, so unless apiCheck is true the own state becomes
            // LIMITED with a 15 s wait.
            if (suppressed != null) {
                (systemFlow as MutableStateFlow<ConnectivityStatus>).value = ConnectivityStatus.ONLINE
                // Diagnostics failures are swallowed so that they never stop the verification
                // loop.
                runCatching {
                    ProbeDiagnostics.recordSuppressed(
                        if (currentTrigger == "retry") "retry" else "network_restored",
                        suppressed
                    )
                }
                reportState(
                    ConnectivityStatus.LIMITED, "unreachable", ConnectivityStatus.ONLINE, currentTrigger, suppressed
                )
                delay(if (suppressed == "single_probe") 3000L else 15000L)
            } else {
                (systemFlow as MutableStateFlow<ConnectivityStatus>).value = ConnectivityStatus.LIMITED
                reportState(
                    ConnectivityStatus.LIMITED, "unreachable", ConnectivityStatus.LIMITED, currentTrigger, null
                )
                delay(15000L)
            }
            // Every round after the first is logged as "recheck", whatever the original trigger
            // was.
            currentTrigger = "recheck"
        }
    }

    /**
     * Whether the drag finishes or fails, the finally block snaps to the closest anchor only if
     * the offset lies within 0.5 of it and the confirm callback accepts it.
     */
    suspend fun settleOffset(priority: DragPriority, dragBlock: AnchoredDragBlock) {
        try {
            (domainProvider as DragMutex).mutate(priority) {
                dragBlock.invoke(relaunchJob as DragScopeImpl, getAnchorState())
            }
        } finally {
            val anchors = getAnchorState()
            val offsetState = systemFlow as MutableFloatState
            val anchorData = anchors.closestAnchor(offsetState.floatValue)
            // Snap to the closest anchor when the drag ended close enough to it
            if (anchorData != null &&
                Math.abs(offsetState.floatValue - getAnchorState().positionOf(anchorData)) <= 0.5f &&
                (logger.invoke(anchorData) as Boolean)
            ) {
                setTarget(anchorData)
            }
        }
    }

    /**
     * A target that is not among the anchors is set as the current value at once, without running
     * the drag.
     */
    suspend fun settleOffset(targetValue: Any?, priority: DragPriority, dragBlock: AnchoredTargetBlock) {
        if (getAnchorState().positions.containsKey(targetValue)) {
            try {
                (domainProvider as DragMutex).mutate(priority) {
                    setAnchor(targetValue)
                    dragBlock.invoke(relaunchJob as DragScopeImpl, getAnchorState(), targetValue)
                }
            } finally {
                // Cleared before snapping, so the derived value falls back to the current value
                // once the settle ends.
                setAnchor(null)
                val anchors = getAnchorState()
                val offsetState = systemFlow as MutableFloatState
                val targetFound = anchors.closestAnchor(offsetState.floatValue)
                if (targetFound != null &&
                    Math.abs(offsetState.floatValue - getAnchorState().positionOf(targetFound)) <= 0.5f &&
                    (logger.invoke(targetFound) as Boolean)
                ) {
                    setTarget(targetFound)
                }
            }
        } else {
            setTarget(targetValue)
        }
    }

    /**
     * Worked case moving up: current position 0, offset 40, velocity below the threshold, upper
     * anchor at 100 and a positional threshold returning 50 give distance 50, so 40 keeps the
     * current value while 60 returns the upper anchor.
     */
    fun findSnapTarget(offset: Float, velocity: Float, currentValue: Any?): Any? {
        val anchors = getAnchorState()
        val currentPosition = anchors.positionOf(currentValue)
        val velocityThreshold = ((system as VelocityThreshold).invoke() as Number).toFloat()
        if (currentPosition != offset && !currentPosition.isNaN()) {
            val positionalThreshold = tag as PositionalThreshold
            if (currentPosition < offset) {
                if (velocity >= velocityThreshold) {
                    // A fling at or above the velocity threshold goes to the next anchor
                    // regardless of distance; the !! requires an anchor to exist in that
                    // direction.
                    return anchors.closestAnchorInDirection(offset, true)!!
                }
                val upper = anchors.closestAnchorInDirection(offset, true)!!
                val distance = Math.abs(
                    Math.abs(
                        (positionalThreshold.invoke(Math.abs(anchors.positionOf(upper) - currentPosition)) as Number)
                            .toFloat()
                    ) + currentPosition
                )
                if (!(offset < distance)) {
                    return upper
                }
            } else {
                if (velocity <= -velocityThreshold) {
                    return anchors.closestAnchorInDirection(offset, false)!!
                }
                val lower = anchors.closestAnchorInDirection(offset, false)!!
                val distance = Math.abs(
                    currentPosition - Math.abs(
                        (positionalThreshold.invoke(Math.abs(currentPosition - anchors.positionOf(lower))) as Number)
                            .toFloat()
                    )
                )
                // Worked case moving down: current 100, lower anchor 0 and a threshold of 50 give
                // distance 50, so offset 40 returns the lower anchor while 60 keeps the current
                // value; negative offsets are compared by magnitude.
                if (if (offset < 0.0f) !(Math.abs(offset) < distance) else !(offset > distance)) {
                    return lower
                }
            }
        }
        // Also reached when the offset equals the current position or that position is NaN.
        return currentValue
    }

    fun getAnchorState(): AnchorSet {
        return (pendingHolder as MutableState<AnchorSet>).value
    }

    /**
     * Produces log lines such as "tag system=LIMITED verify=unreachable self=ONLINE domain=-
     * trigger=retry suppressed=single_probe"; the domain falls back to "-" when its provider fails
     * or returns null.
     */
    fun reportState(
        fromStatus: ConnectivityStatus,
        verifyResult: String,
        selfStatus: ConnectivityStatus,
        trigger: String,
        suppressed: String?
    ) {
        val domainStatus = runCatching { (domainProvider as () -> String?).invoke() }.getOrNull() ?: "-"

        val suppressedInfo = if (suppressed != null) " suppressed=".plus(suppressed) else ""

        // Logger failures are swallowed so that reporting never interrupts verification.
        runCatching {
            logger.invoke(
                "${tag as String} system=${fromStatus.name} verify=$verifyResult self=${selfStatus.name} " +
                    "domain=$domainStatus trigger=$trigger$suppressedInfo"
            )
        }
    }

    /**
     * An unset offset counts as 0, and the sum is clamped to the anchor range, so with anchors 0
     * and 100, an offset of 90 plus 20 returns 100.
     */
    fun computeOffset(f: Float): Float {
        val offsetState = systemFlow as MutableFloatState
        val nextOffset = (if (offsetState.floatValue.isNaN()) 0.0f else offsetState.floatValue) + f
        val minKey = getAnchorState().minAnchor()
        val maxValue = getAnchorState().positions.values.maxOrNull() ?: Float.NaN
        return nextOffset.coerceIn(minKey, maxValue)
    }

    /**
     * Does nothing without a scope or when the system is not LIMITED; otherwise it cancels the
     * previous run before launching the next, which is logged with trigger "retry".
     */
    fun relaunchCollector() {
        val scope = pendingHolder as CoroutineScope?
        if (scope == null || (system as StateFlow<*>).value != ConnectivityStatus.LIMITED) return

        // Cancel any running verification before starting a new one
        (relaunchJob as Job?)?.cancel(null)

        relaunchJob = scope.launch { verifyLimited("retry") }
    }

    /**
     * Valid only once an offset has been written; until then the NaN marker makes this throw.
     */
    fun getOffset(): Float {
        val offsetState = systemFlow as MutableFloatState
        if (offsetState.floatValue.isNaN()) {
            throw IllegalStateException("The offset was read before being initialized. Did you access the offset in a phase before layout, like effects or composition?")
        }
        return offsetState.floatValue
    }

    /**
     * In the drag role this is the settled current value read by findSnapTarget callers and the
     * derived state.
     */
    fun setTarget(target: Any?) {
        (apiCheck as MutableState<Any?>).value = target
    }

    /**
     * Holds the target of an in-progress targeted settle, or null when no such settle is running.
     */
    fun setAnchor(anchor: Any?) {
        (mutex as MutableState<Any?>).value = anchor
    }
}

/*
 * Runs one of many no-argument actions on a receiver, chosen by kind, and returns that action's
 * result or Unit. Kind 0 makes three passes over the manager's slot-packed sets, and each pass
 * needs the sets filled by the one before, so the order cannot change. First, properties nodes add
 * every target they reach to targetNodes. Next, event nodes check the targets they reach against
 * that set and record matches in invalidatedTargets. Last, each target is re-evaluated and handed
 * to d_2.z when it changed or was recorded. Kinds 2 to 4 test the calling thread, kinds 19 and 26
 * build status reports from the app container, any unlisted kind checks for a recent successful
 * request, and most other kinds forward to one method on the receiver.
 */
package app.vpn.ui

import L0.c_2
import L0.d_2
import L0.f_2
import L0.n_2
import L0.s_2
import L0.t_2
import android.content.Context
import android.os.Build
import android.os.Looper
import app.model.Connected
import app.model.Disconnecting
import app.model.Failed
import app.model.Idle
import app.model.Reconnecting
import app.network.dto.RecentApiRequest
import app.network.dto.RecentLog
import app.session2.AccountOwner
import app.session2.AppContainer
import app.session2.ConnectionTrigger
import app.session2.ReferralViewModel
import app.session2.ReferralViewModel2
import app.session2.TrafficConfig
import app.storage.EventLogger
import app.util.LogPolicy
import app.vpn.DefaultVpnController
import app.vpn.control.ParallelProbe
import app.runtime.D_2
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import net.alletec.NetworkErrorReporter
import net.alletec.Snapshot
import w6.l_2

/**
 * Runs one of several bound actions, chosen by kind.
 */
class FocusActionFunction(
    val kind: Int,
    private val receiver: Any
) : Function0<Any> {
    /**
     * Each kind casts the receiver to the type it expects, so a receiver of the wrong type fails
     * with ClassCastException at that cast.
     */
    override fun invoke(): Any = when (kind) {
        0 -> {
            val manager = receiver as f_2
            val propertiesNodes = manager.e
            val propertiesElements = propertiesNodes.b
            val propertiesMetadata = propertiesNodes.a
            // lastGroup is the metadata size minus two; with fewer than two metadata words it is
            // negative and the whole properties scan is skipped.
            val propertiesLastGroup = propertiesMetadata.size - 2
            val targetNodes = manager.c
            // Each metadata word holds eight one-byte slots; a slot below 0x80 is occupied.
            if (propertiesLastGroup >= 0) {
                var group = 0
                while (true) {
                    var slots = propertiesMetadata[group]
                    // For each byte, the mask keeps the top bit only when that byte has its top
                    // bit set and its lowest bit clear. If the result is not all eight top bits,
                    // at least one byte fails that test and the group is scanned slot by slot;
                    // otherwise the whole group is skipped.
                    if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                        // The expression gives 8 for every group before lastGroup and 7 for
                        // lastGroup itself; e.g. with lastGroup 1, group 0 scans 8 slots and group
                        // 1 scans 7.
                        val slotCount = 8 - ((group - propertiesLastGroup).inv() ushr 31)
                        for (slot in 0 until slotCount) {
                            if ((slots and 0xffL) < 0x80L) {
                                // The element index is group times eight plus slot, e.g. group 2,
                                // slot 5 reads element 21.
                                val propertiesNode = propertiesElements[(group shl 3) + slot] as n_2
                                val modifierNode = propertiesNode as G0.n_2
                                val ownNode = modifierNode.u
                                // Only nodes whose G flag is set are walked; the others contribute
                                // no targets.
                                if (ownNode.G) {
                                    var stack: w0.d_2<G0.n_2>? = null
                                    var current: G0.n_2? = ownNode
                                    while (current != null) {
                                        if (current is t_2) {
                                            // Every target reached here lands in targetNodes,
                                            // which the event pass later tests with c and the
                                            // target pass iterates.
                                            targetNodes.a(current)
                                        } else if ((current.w and 0x400) != 0 && current is f1.n_2) {
                                            var delegate: G0.n_2? = current.I
                                            var matches = 0
                                            while (delegate != null) {
                                                if ((delegate.w and 0x400) != 0) {
                                                    matches++
                                                    if (matches == 1) {
                                                        current = delegate
                                                    } else {
                                                        // The stack is created lazily with room for 16, so
                                                        // walks that never branch allocate nothing.
                                                        if (stack == null) {
                                                            stack = w0.d_2(arrayOfNulls<G0.n_2>(16))
                                                        }
                                                        // On the second match, the first match held in
                                                        // current is pushed ahead of the new one and current
                                                        // is cleared, so it is handled once, from the stack.
                                                        if (current != null) {
                                                            stack.b(current)
                                                            current = null
                                                        }
                                                        stack.b(delegate)
                                                    }
                                                }
                                                delegate = delegate.z
                                            }
                                            if (matches == 1) {
                                                continue
                                            }
                                        }
                                        // With zero or several matches, the next node comes from
                                        // f1.f_2.f applied to the stack, which may still be null.
                                        // The walk ends when this yields null.
                                        current = f1.f_2.f(stack)
                                    }
                                    val root = modifierNode.u
                                    // Throws IllegalStateException when root.G is false, before
                                    // any descendant is visited.
                                    if (!root.G) {
                                        throw IllegalStateException("visitChildren called on an unattached node")
                                    }
                                    val branches = w0.d_2(arrayOfNulls<G0.n_2>(16))
                                    val firstChild = root.z
                                    // With no z link on the root, f1.f_2.b seeds branches from the
                                    // root itself; otherwise root.z is the only starting entry.
                                    if (firstChild == null) {
                                        f1.f_2.b(branches, root)
                                    } else {
                                        branches.b(firstChild)
                                    }
                                    while (branches.m()) {
                                        val branch: G0.n_2 = branches.o(branches.w - 1)
                                        // A branch without bit 0x400 in x is not walked itself;
                                        // f1.f_2.b is given it so that further entries can be
                                        // added, and the loop moves on.
                                        if ((branch.x and 0x400) == 0) {
                                            f1.f_2.b(branches, branch)
                                            continue
                                        }
                                        // Among the branch and its z-linked siblings, only the
                                        // first with bit 0x400 in w is walked, using the same
                                        // delegate logic as above. The break after that walk skips
                                        // the remaining siblings.
                                        var sibling: G0.n_2? = branch
                                        while (sibling != null) {
                                            if ((sibling.w and 0x400) != 0) {
                                                var childStack: w0.d_2<G0.n_2>? = null
                                                var node: G0.n_2? = sibling
                                                while (node != null) {
                                                    if (node is t_2) {
                                                        targetNodes.a(node)
                                                    } else if ((node.w and 0x400) != 0 && node is f1.n_2) {
                                                        var delegate: G0.n_2? = node.I
                                                        var matches = 0
                                                        while (delegate != null) {
                                                            if ((delegate.w and 0x400) != 0) {
                                                                matches++
                                                                if (matches == 1) {
                                                                    node = delegate
                                                                } else {
                                                                    if (childStack == null) {
                                                                        childStack = w0.d_2(arrayOfNulls<G0.n_2>(16))
                                                                    }
                                                                    if (node != null) {
                                                                        childStack.b(node)
                                                                        node = null
                                                                    }
                                                                    childStack.b(delegate)
                                                                }
                                                            }
                                                            delegate = delegate.z
                                                        }
                                                        if (matches == 1) {
                                                            continue
                                                        }
                                                    }
                                                    node = f1.f_2.f(childStack)
                                                }
                                                break
                                            }
                                            sibling = sibling.z
                                        }
                                    }
                                }
                            }
                            // Moves the next slot's metadata byte into the low eight bits for the
                            // occupancy test.
                            slots = slots shr 8
                        }
                        // Only the last group has fewer than eight slots, so the scan stops after
                        // it.
                        if (slotCount != 8) {
                            break
                        }
                    }
                    if (group == propertiesLastGroup) {
                        break
                    }
                    group++
                }
            }
            // Called only after every properties node has been walked; the final check requires
            // propertiesNodes.g() to hold.
            propertiesNodes.b()
            val eventNodes = manager.d
            val eventElements = eventNodes.b
            val eventMetadata = eventNodes.a
            val eventLastGroup = eventMetadata.size - 2
            // invalidatedTargets gathers targets that are reachable from an event node and
            // accepted by targetNodes.c; the target pass reads it afterwards.
            val invalidatedTargets = manager.f
            if (eventLastGroup >= 0) {
                var group = 0
                while (true) {
                    var slots = eventMetadata[group]
                    if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                        val slotCount = 8 - ((group - eventLastGroup).inv() ushr 31)
                        for (slot in 0 until slotCount) {
                            if ((slots and 0xffL) < 0x80L) {
                                val eventNode = eventElements[(group shl 3) + slot] as c_2
                                val modifierNode = eventNode as G0.n_2
                                val ownNode = modifierNode.u
                                val attached = ownNode.G
                                val inactive = s_2.Inactive
                                // An event node whose own node lacks G gets Inactive at once, with
                                // no walk.
                                if (!attached) {
                                    eventNode.l(inactive)
                                } else {
                                    // focusTarget keeps the last target seen. multipleTargets
                                    // turns true from the second target on. needsEvent turns false
                                    // as soon as any reachable target is accepted by
                                    // targetNodes.c.
                                    var focusTarget: t_2? = null
                                    var stack: w0.d_2<G0.n_2>? = null
                                    var needsEvent = true
                                    var multipleTargets = false
                                    var current: G0.n_2? = ownNode
                                    while (current != null) {
                                        if (current is t_2) {
                                            val target: t_2 = current
                                            if (focusTarget != null) {
                                                multipleTargets = true
                                            }
                                            // A target accepted here is recorded for the target
                                            // pass. In that case this event node gets no l call at
                                            // all, even if other reachable targets were not
                                            // accepted.
                                            if (targetNodes.c(target)) {
                                                invalidatedTargets.a(target)
                                                needsEvent = false
                                            }
                                            focusTarget = target
                                        } else if ((current.w and 0x400) != 0 && current is f1.n_2) {
                                            var delegate: G0.n_2? = current.I
                                            var matches = 0
                                            while (delegate != null) {
                                                if ((delegate.w and 0x400) != 0) {
                                                    matches++
                                                    if (matches == 1) {
                                                        current = delegate
                                                    } else {
                                                        if (stack == null) {
                                                            stack = w0.d_2(arrayOfNulls<G0.n_2>(16))
                                                        }
                                                        if (current != null) {
                                                            stack.b(current)
                                                            current = null
                                                        }
                                                        stack.b(delegate)
                                                    }
                                                }
                                                delegate = delegate.z
                                            }
                                            if (matches == 1) {
                                                continue
                                            }
                                        }
                                        current = f1.f_2.f(stack)
                                    }
                                    val root = modifierNode.u
                                    if (!root.G) {
                                        throw IllegalStateException("visitChildren called on an unattached node")
                                    }
                                    val branches = w0.d_2(arrayOfNulls<G0.n_2>(16))
                                    val firstChild = root.z
                                    if (firstChild == null) {
                                        f1.f_2.b(branches, root)
                                    } else {
                                        branches.b(firstChild)
                                    }
                                    while (branches.m()) {
                                        val branch: G0.n_2 = branches.o(branches.w - 1)
                                        if ((branch.x and 0x400) == 0) {
                                            f1.f_2.b(branches, branch)
                                            continue
                                        }
                                        var sibling: G0.n_2? = branch
                                        while (sibling != null) {
                                            if ((sibling.w and 0x400) != 0) {
                                                var childStack: w0.d_2<G0.n_2>? = null
                                                var node: G0.n_2? = sibling
                                                while (node != null) {
                                                    if (node is t_2) {
                                                        val target: t_2 = node
                                                        if (focusTarget != null) {
                                                            multipleTargets = true
                                                        }
                                                        if (targetNodes.c(target)) {
                                                            invalidatedTargets.a(target)
                                                            needsEvent = false
                                                        }
                                                        focusTarget = target
                                                    } else if ((node.w and 0x400) != 0 && node is f1.n_2) {
                                                        var delegate: G0.n_2? = node.I
                                                        var matches = 0
                                                        while (delegate != null) {
                                                            if ((delegate.w and 0x400) != 0) {
                                                                matches++
                                                                if (matches == 1) {
                                                                    node = delegate
                                                                } else {
                                                                    if (childStack == null) {
                                                                        childStack = w0.d_2(arrayOfNulls<G0.n_2>(16))
                                                                    }
                                                                    if (node != null) {
                                                                        childStack.b(node)
                                                                        node = null
                                                                    }
                                                                    childStack.b(delegate)
                                                                }
                                                            }
                                                            delegate = delegate.z
                                                        }
                                                        if (matches == 1) {
                                                            continue
                                                        }
                                                    }
                                                    node = f1.f_2.f(childStack)
                                                }
                                                break
                                            }
                                            sibling = sibling.z
                                        }
                                    }
                                    // Example: targets A and B are reachable and neither is
                                    // accepted by targetNodes.c, so l receives d_2.o(eventNode).
                                    // With only A it receives A.G0(), and with no target it
                                    // receives Inactive.
                                    if (needsEvent) {
                                        eventNode.l(
                                            if (multipleTargets) d_2.o(eventNode)
                                            else if (focusTarget != null) focusTarget.G0()
                                            else inactive
                                        )
                                    }
                                }
                            }
                            slots = slots shr 8
                        }
                        if (slotCount != 8) {
                            break
                        }
                    }
                    if (group == eventLastGroup) {
                        break
                    }
                    group++
                }
            }
            // Called after all event nodes are handled, before targetNodes is iterated; the final
            // check requires eventNodes.g().
            eventNodes.b()
            val targetElements = targetNodes.b
            val targetMetadata = targetNodes.a
            val targetLastGroup = targetMetadata.size - 2
            if (targetLastGroup >= 0) {
                var group = 0
                while (true) {
                    var slots = targetMetadata[group]
                    if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                        val slotCount = 8 - ((group - targetLastGroup).inv() ushr 31)
                        for (slot in 0 until slotCount) {
                            if ((slots and 0xffL) < 0x80L) {
                                val target = targetElements[(group shl 3) + slot] as t_2
                                // Targets whose G flag is false are skipped and get no J0 call.
                                if (target.G) {
                                    // G0 is read before J0 so that a change caused by J0 can be
                                    // detected.
                                    val previousState = target.G0()
                                    target.J0()
                                    // d_2.z runs when G0 differs after J0 or the event pass
                                    // recorded the target. For example, a target whose value did
                                    // not change but that was reachable from an event node is
                                    // still passed on.
                                    if (previousState != target.G0() || invalidatedTargets.c(target)) {
                                        d_2.z(target)
                                    }
                                }
                            }
                            slots = slots shr 8
                        }
                        if (slotCount != 8) {
                            break
                        }
                    }
                    if (group == targetLastGroup) {
                        break
                    }
                    group++
                }
            }
            // Both sets are handed to b only after the target pass has read them. manager.b is
            // invoked next, and the checks then follow.
            targetNodes.b()
            invalidatedTargets.b()
            manager.b.invoke()
            // check throws IllegalStateException with the given message if g() is false for any of
            // the three sets.
            check(propertiesNodes.g()) { "Unprocessed FocusProperties nodes" }
            check(eventNodes.g()) { "Unprocessed FocusEvent nodes" }
            check(targetNodes.g()) { "Unprocessed FocusTarget nodes" }
            Unit
        }
        // Invokes c only while f.G0() equals Inactive; in every case it returns Unit.
        1 -> (receiver as androidx.compose.ui.focus.b_2).let {
            if (it.f.G0() == s_2.Inactive) it.c.invoke()
            Unit
        }
        // Kinds 2 and 3 return true when the current thread's name starts with the given prefix,
        // so the answer depends on which thread calls.
        2 -> (Thread.currentThread().name.startsWith("Firebase Background Thread #"))
        3 -> (Thread.currentThread().name.startsWith("Firebase Blocking Thread #"))
        // True on any thread other than the main looper's thread.
        4 -> !Looper.getMainLooper().isCurrentThread
        5 -> (receiver as ParallelProbe).state
        // Kinds 6 and 7 both call e on the receiver, discard its result and return Unit.
        6 -> {
            (receiver as D_2).e()
            Unit
        }
        7 -> {
            (receiver as D_2).e()
            Unit
        }
        // Kinds 8 to 18 forward to one receiver method each. Where that method's own value is
        // returned, the caller gets it unchanged.
        8 -> (receiver as AccountOwner).clearDebugLogs()
        9 -> (receiver as ReferralViewModel).let {
            // Redeems whatever code the UI state holds at call time, marked as a manual trigger.
            it.redeemCode(it.uiState.value.code, ConnectionTrigger.MANUAL)
            Unit
        }
        10 -> (receiver as ReferralViewModel).refresh()
        11 -> (receiver as AccountOwner).continueWithSameAccount()
        12 -> (receiver as ReferralViewModel2).refreshStatus()
        13 -> (receiver as AccountOwner).dismissNetworkNotice()
        14 -> (receiver as AccountOwner).retryNetworkReads(false)
        // Posts the pending communication-preferences change only when one is set; with none it
        // does nothing and returns Unit.
        15 -> (receiver as AccountOwner).let { owner ->
            owner.stateFlow.value.communicationPreferencesPendingChange?.let { owner.postRequest(it) }
            Unit
        }
        16 -> (receiver as AccountOwner).let {
            // Starts a template load with false only while pendingRefresh is true; otherwise it
            // just returns Unit.
            if (it.pendingRefresh && it.pendingRefresh) it.launchTemplateLoad(false)
            Unit
        }
        17 -> (receiver as AccountOwner).refreshDevices()
        18 -> (receiver as AccountOwner).logout()
        19 -> (
                    (receiver as AppContainer).let { container ->
                        val vpnState = (container.presenceStore as DefaultVpnController).connection.state.value
                            .let { state ->
                                when {
                                    // Connected reads "connected", Reconnecting reads
                                    // "reasserting", and Idle and Failed both read "disconnected".
                                    // Any state not listed reads "connecting".
                                    state is Connected -> "connected"
                                    state is Reconnecting -> "reasserting"
                                    state == Disconnecting -> "disconnecting"
                                    state == Idle || state is Failed -> "disconnected"
                                    else -> "connecting"
                                }
                            }
                        // pushTokenPresent can give null, which maps to "unknown"; true and false
                        // map to "present" and "absent".
                        val pushRegistration = when (container.sessionFlag.pushTokenPresent()) {
                            true -> "present"
                            false -> "absent"
                            else -> "unknown"
                        }
                        // The request returned by l_2.R for the recent list decides the label.
                        // Null gives "skipped", a status from 200 to 399 such as 302 gives "ok",
                        // and any other status such as 404 or 500 gives "failed".
                        val networkReads = (l_2.R(RecentLog.recentRequests()) as RecentApiRequest?).let { request ->
                            when {
                                request == null -> "skipped"
                                request.statusCode in 200 until 400 -> "ok"
                                else -> "failed"
                            }
                        }
                        // The arguments are positional: reporter id, network reads, VPN state,
                        // push registration and reachability label, in that order.
                        Snapshot(
                            NetworkErrorReporter.reporterId,
                            networkReads,
                            vpnState,
                            pushRegistration,
                            container.sessionFlag.reachabilityLabel().value
                        )
                    }
                )
        // Kinds 20 and 24 read the flag's value at the moment of the call, not at construction.
        20 -> (receiver as AtomicBoolean).get()
        // Kinds 21 and 22 return false whatever the configuration holds.
        21 -> (receiver as TrafficConfig).let { false }
        22 -> (receiver as TrafficConfig).let { false }
        23 -> (receiver as AppContainer).currentSnapshot()
        24 -> (receiver as AtomicBoolean).get()
        25 -> (receiver as EventLogger).snapshot()
        26 -> (
                    (receiver as AppContainer).let { container ->
                        val identity = container.headerProvider.identity
                        // statusStore may hold null; then every config-based switch below is null
                        // rather than false.
                        val config = container.statusStore.value
                        // vpn_state here is the simple class name of the state, unlike the
                        // lowercase labels of kind 19. network is the name of the current
                        // network-type value.
                        mapOf<String, Any?>(
                            "product" to identity.product,
                            "platform" to identity.platform,
                            "channel" to identity.channel,
                            "app_version" to "2.2.12",
                            "build" to 20212,
                            "os_version" to Build.VERSION.RELEASE,
                            "sdk_int" to Build.VERSION.SDK_INT,
                            "device_model" to "${Build.MANUFACTURER} ${Build.MODEL}",
                            "locale" to Locale.getDefault().toLanguageTag(),
                            "timezone" to TimeZone.getDefault().id,
                            "vpn_state" to (container.presenceStore as DefaultVpnController).connection.state
                                .value::class.simpleName,
                            "network" to container.sessionFlag.networkType().value.name,
                            "switches" to mapOf(
                                "debug_file_logging" to run {
                                    val appContext = container.appContext
                                    // The preference is read once and then kept for later calls.
                                    val cached = LogPolicy.fileLoggingEnabled
                                    // A cached false is returned just like a cached true, so the
                                    // preferences are read only while the cache is null.
                                    if (cached != null) {
                                        cached
                                    } else {
                                        // A missing key reads as false, and that false is then
                                        // cached as well.
                                        val enabled = appContext.applicationContext
                                            .getSharedPreferences("elteto_log_policy", Context.MODE_PRIVATE)
                                            .getBoolean("debug_file_logging_enabled", false)
                                        LogPolicy.fileLoggingEnabled = enabled
                                        enabled
                                    }
                                },
                                "auto_select_enabled" to config?.autoSelectEnabled,
                                "boost_enabled" to config?.boostEnabled,
                                "connection_ownership_enabled" to config?.connectionOwnershipEnabled,
                                "diagnostics_upload_enabled" to config?.crashReportsEnabled,
                            ),
                        )
                    }
                )
        27 -> (receiver as AppContainer).currentDiagnostics()
        28 -> (receiver as AppContainer).currentSnapshot()
        else -> (
                    (receiver as AppContainer).let { _ ->
                        val now = System.currentTimeMillis()
                        val requests = RecentLog.recentRequests()
                        // True if any recent request has a status from 200 to 399 and is between 0
                        // and 60 seconds old. For example, with now at 100000, a timestamp of
                        // 50000 qualifies. A timestamp of 30000 (70000 ms old) does not, and
                        // neither does a future timestamp.
                        requests.isNotEmpty() && requests.any { it.statusCode in 200..399 && now - it.timestamp in 0..60_000L }
                    }
                )
    }
}

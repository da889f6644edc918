/*
 * Runs zero-argument callbacks for several screens. Each instance holds a receiver and an integer
 * id, and invoke() casts the receiver to the type that id expects and runs the matching case. Ids
 * 0 to 9 return a value: a busy flag, a fetch triple, a status, an id, UI snapshots or a fresh
 * UUID. Every other id acts on a device, subscription, purchase or dashboard model and returns
 * Unit. The secondary constructor builds RewardedAdWatcher-bound instances and takes the reference
 * name from referenceName.
 */
package app.session2

import app.model.ConnectionError
import app.model.ConnectionIdle
import app.model.deviceRequestKey
import app.model.isDeviceReady
import app.vpn.control.ClientIdentity
import java.util.UUID
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.flow.update

// Bound function reference; [id] selects the referenced function.
class ActionDispatcher : FunctionReferenceImpl, Function0<Any?> {
    /**
     * Chooses the branch that invoke() runs and never changes after construction.
     */
    private val id: Int

    /**
     * Passes the reference metadata to FunctionReferenceImpl unchanged and keeps the branch
     * selector in its own field.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        id: Int
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.id = id
    }

    /**
     * Builds an arity-0 reference with flags 0 and a signature of the name plus "()V". For
     * example, id 24 gives "declineAutomaticSelectionPrompt()V", and id 23 gives
     * "acceptAutomaticSelectionPrompt()V".
     */
    constructor(watcher: RewardedAdWatcher, id: Int) : this(
        0,
        watcher,
        RewardedAdWatcher::class.java,
        referenceName(id),
        referenceName(id) + "()V",
        0,
        id
    )

    override fun invoke(): Any? {
        // Each branch casts receiver to its own type, so a receiver of the wrong type for the id
        // throws ClassCastException.
        when (id) {
            0 -> {
                val status = (receiver as SessionViewModel).connection.status.value
                // Returns true unless the connection is idle or in error, so any other status
                // counts as busy.
                return !(status == ConnectionIdle || status is ConnectionError)
            }
            1 -> {
                val fetch = (receiver as SessionViewModel).deviceSource.currentFetch()
                // Returns only kind, query and since, so two fetches that differ in other fields
                // give equal triples.
                return Triple(fetch.kind, fetch.query, fetch.since)
            }
            2 -> return (receiver as StatusProvider).status()
            3 -> return (receiver as ClientIdentity).idProvider()
            4 -> return (receiver as SessionViewModel).snapshot()
            5, 6, 7, 8 -> return (receiver as DashboardViewModel).currentUiState()
            // Ignores the receiver and returns a new random UUID on every call.
            9 -> return UUID.randomUUID().toString()
            10 -> {
                val model = receiver as DeviceActionModel
                val stateFlow = model.state
                val state = stateFlow.value
                val deviceId = state.deviceId
                // Does nothing unless a device id is set, no submit is running and the step is
                // CONFIRM.
                if (deviceId != null && !state.submitting && state.step == DeviceActionStep.CONFIRM) {
                    val device = state.device
                    if (device != null && isDeviceReady(device)) {
                        // A ready device needs no request, so the step moves straight to the step
                        // that stepFor picks for it.
                        stateFlow.update { it.copy(step = DeviceActionModel.stepFor(device)) }
                    } else {
                        val requestKey = deviceRequestKey(state.requestKind, state.requestValue)
                        // Ties the request to the device. For example, deviceId "d1" with
                        // requestKey "k" gives "d1/k".
                        val key = "$deviceId/$requestKey"
                        // The same request keeps its request id across retries.
                        val requestId = model.lastRequest?.takeIf { it.first == key }?.second
                            ?: model.requestIdFactory()
                        // Remembers the key and id, so a later call with the same key reuses the
                        // id, while a different key gets a fresh one from requestIdFactory.
                        model.lastRequest = Pair(key, requestId)
                        model.launchTask(SubmitDeviceActionTask(model, deviceId, requestId, requestKey, null))
                    }
                }
                return Unit
            }
            // Ids 11 and 12 run the same dismiss.
            11 -> {
                (receiver as DeviceActionModel).dismiss()
                return Unit
            }
            12 -> {
                (receiver as DeviceActionModel).dismiss()
                return Unit
            }
            13 -> {
                (receiver as DeviceActionModel).state.update { it.copy(message = null) }
                return Unit
            }
            14 -> {
                (receiver as DeviceActionModel).retry()
                return Unit
            }
            15 -> {
                val model = receiver as DeviceActionModel
                val stateFlow = model.state
                val action = stateFlow.value.pendingAction
                if (action != null) {
                    // Clears the pending action before launching, so a second invoke finds null
                    // and launches nothing.
                    stateFlow.update { it.copy(pendingAction = null) }
                    // Ordinal 0 launches the primary task and ordinal 1 the secondary task. Any
                    // other ordinal throws NoWhenBranchMatchedException.
                    when (action.ordinal) {
                        0 -> {
                            // The device is read after the clear; if there is no device, the
                            // action is dropped with no task.
                            val device = stateFlow.value.device
                            if (device != null) {
                                model.launchTask(PrimaryActionTask(model, device, null))
                            }
                        }
                        1 -> {
                            val device = stateFlow.value.device
                            if (device != null) {
                                model.launchTask(SecondaryActionTask(model, device, null))
                            }
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                return Unit
            }
            16 -> {
                (receiver as DeviceActionModel).retry()
                return Unit
            }
            17 -> {
                (receiver as DeviceActionModel).requestAction(PendingAction.DELETE)
                return Unit
            }
            18 -> {
                (receiver as DeviceActionModel).goBack()
                return Unit
            }
            19 -> {
                val stateFlow = (receiver as DeviceActionModel).state
                val state = stateFlow.value
                // Moves to CONFIRM and clears the message, but only with a device id set and
                // outside read-only mode.
                if (state.deviceId != null && !state.readOnly) {
                    stateFlow.update { it.copy(step = DeviceActionStep.CONFIRM, message = null) }
                }
                return Unit
            }
            20 -> {
                val model = receiver as SubscriptionModel
                val stateFlow = model.state
                val state = stateFlow.value
                // Ignored while loading or when no plan is selected.
                if (!state.loading && state.selectedPlan() != null) {
                    val subscription = state.subscription
                    // Source is checked before status. A "store" subscription with any status is
                    // STORE_SUBSCRIPTION, an "active" non-store one is CARD_SUBSCRIPTION, and
                    // anything else, including no subscription, opens the plan picker.
                    val kind = when {
                        subscription == null -> null
                        subscription.source == "store" -> SubscriptionKind.STORE_SUBSCRIPTION
                        subscription.status == "active" -> SubscriptionKind.CARD_SUBSCRIPTION
                        else -> null
                    }
                    if (kind != null) {
                        stateFlow.update { it.copy(error = null, manageKind = kind) }
                    } else {
                        model.openPlanPicker()
                    }
                }
                return Unit
            }
            21 -> {
                val model = receiver as SubscriptionModel
                // Without a selected plan or manage URL nothing opens.
                val url = model.state.value.selectedPlan()?.manageUrl
                if (url != null) {
                    model.openUrl(url)
                }
                return Unit
            }
            22 -> {
                val model = receiver as PurchaseModel
                val product = model.pendingProduct
                // Skips the purchase when no product is pending or a purchase is already running.
                if (product != null && !model.state.value.purchasing) {
                    model.purchase(product)
                }
                return Unit
            }
            23 -> {
                val dashboard = (receiver as RewardedAdWatcher).dashboard
                val uiState = dashboard.uiState
                // Acts only while the prompt is shown. Hiding it first makes repeated invokes
                // no-ops.
                if (uiState.value.autoSelectPromptVisible) {
                    uiState.value = uiState.value.copy(autoSelectPromptVisible = false)
                    val serverId = dashboard.autoSelectPromptServerId
                    // The analytics event needs a server id, but the reset and the accept task
                    // below run either way.
                    if (serverId != null) {
                        dashboard.launchTracking(
                            AnalyticsEventTask(
                                dashboard,
                                "auto_select_prompt_result",
                                "manual_failures",
                                serverId,
                                "accepted",
                                null
                            )
                        )
                    }
                    // Resets the manual failure count and pending flag before the accept task
                    // starts.
                    dashboard.manualFailureCount = 0
                    dashboard.autoSelectPending = false
                    dashboard.launchTask(AcceptAutoSelectTask(dashboard, null))
                }
                return Unit
            }
            24 -> {
                (receiver as RewardedAdWatcher).declineAutomaticSelectionPrompt()
                return Unit
            }
            25 -> {
                (receiver as RewardedAdWatcher).dismissReachabilityFailure()
                return Unit
            }
            26 -> {
                val dashboard = (receiver as RewardedAdWatcher).dashboard
                dashboard.clearReachabilityFailure()
                // The failed server id is read after clearReachabilityFailure has run.
                val failedServerId = dashboard.failedServer?.id
                dashboard.uiState.value = dashboard.uiState.value.copy(reachabilityFailure = null)
                // A null id or a server missing from the current list falls through to
                // connect(true).
                val server = dashboard.servers.firstOrNull { it.id == failedServerId }
                // A different server is selected and handed to SelectServerTask without connect
                // here. If the failed server is already selected, the code only reconnects.
                if (server != null && server.id != dashboard.selectedServerId) {
                    dashboard.selectedServerId = server.id
                    dashboard.onServerSelected()
                    dashboard.launchTask(SelectServerTask(dashboard, server, null))
                    return Unit
                }
                dashboard.connect(true)
                return Unit
            }
            27 -> {
                (receiver as RewardedAdWatcher).dismissTrafficPaywall()
                return Unit
            }
            28 -> {
                val dashboard = (receiver as RewardedAdWatcher).dashboard
                dashboard.launchTask(DismissUpgradePromptTask(dashboard, null))
                return Unit
            }
            else -> {
                (receiver as RewardedAdWatcher).dashboard.onBoostPrimaryAction()
                return Unit
            }
        }
    }

    companion object {
        /**
         * Maps 24 to 29 to their function names. Every other id, 23 included, gets
         * "acceptAutomaticSelectionPrompt".
         */
        private fun referenceName(id: Int): String = when (id) {
            24 -> "declineAutomaticSelectionPrompt"
            25 -> "dismissReachabilityFailure"
            26 -> "retryAfterReachabilityFailure"
            27 -> "dismissTrafficPaywall"
            28 -> "dismissTrafficExhaustionUpgradePrompt"
            29 -> "onBoostPrimaryAction"
            else -> "acceptAutomaticSelectionPrompt"
        }
    }
}

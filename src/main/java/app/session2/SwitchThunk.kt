/*
 * Dispatches a single stored operation on invoke by casting the first and second values to the
 * types that the selected branch expects. The branches cover several areas: VPN service
 * start-intent handling and recovery cleanup, scanning VPN log lines for dial failures, reads and
 * rewrites of file-backed stores, building kotlinx serialization descriptors and alternative-name
 * maps, and view model actions for auth, profile and server-list screens. The object holds no
 * state beyond its three constructor fields. Branches change only the objects passed in, so
 * correctness rests on each creator pairing a kind with values of the right types and order. Most
 * branches return Unit, while a few return a Boolean, a set, a descriptor or a name map.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "DEPRECATION")

package app.session2

import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.ResultReceiver
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.auth2.AuthStage
import app.auth2.EmailAuthUiState
import app.auth2.EmailAuthViewModel
import app.auth2.SendCodeAction
import app.compat.ParcelableExtras
import app.main.DescriptorBuilders
import app.model.BoostRecoveryRecord
import app.model.FailureReason
import app.model.SubscriptionState
import app.model.VpnNodeUtils
import app.recovery.RecoveryRequest
import app.recovery.VpnSession
import app.replay.TaskLambda
import app.serialization.BuilderLambda
import app.serialization.SerializerBuilder
import app.servers.ServerFilter
import app.servers.ServerListViewModel
import app.storage.ActivationAttempts
import app.storage.BoostDelivery
import app.storage.BoostFileStore
import app.storage.FileStateStore
import app.storage.IndependentNodeObservation
import app.storage.JsonFileStore
import app.storage.RecentConnectionDocument
import app.storage.RecentConnectionSnapshot
import app.storage.writeFile
import app.vpn.CaptureCallbackTask
import app.vpn.CaptureStartTask
import app.vpn.CommandClientAdapter
import app.vpn.DialErrorTracker
import app.vpn.VpnSessionManager
import app.vpn.VpnStateManager
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService
import io.nekohasekai.libbox.LogIterator
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.EnumDescriptor
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.json.internal.JsonException
import kotlinx.serialization.json.internal.namingStrategy

/**
 * Runs one of several small callbacks over two captured values; [kind] selects which one.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
class SwitchThunk(
    @JvmField val first: Any?,
    @JvmField val kind: Int,
    @JvmField val second: Any?,
) : () -> Any? {

    /**
     * Builds the log-scanning callback, kind 17, with the iterator stored as first and the session
     * manager as second.
     */
    constructor(
        iterator: LogIterator,
        sessionManager: VpnSessionManager,
        commandClient: CommandClientAdapter,
    ) : this(iterator, 17, sessionManager)

    /**
     * Builds kind 22, which no branch lists, so invoke falls through to the final else branch. The
     * callback becomes first and the view model second, the reverse of the argument order.
     */
    constructor(
        viewModel: ServerListViewModel,
        callback: (Nothing) -> Any?,
    ) : this(callback, 22, viewModel)

    /**
     * Each branch casts first and second on entry. A kind paired with values of other types throws
     * ClassCastException here, not at construction. Kinds with no branch of their own, such as 22,
     * reach the final else.
     */
    override fun invoke(): Any? {
        return when (kind) {
            // Clears the service's recovery task only when it is the very session held in the Ref,
            // compared by identity. A newer task that has replaced it is left in place. An unset
            // Ref throws the same exception as reading an uninitialized lateinit.
            18 -> {
                val service = first as EltetoVpnService
                val binding = second as Ref.ObjectRef<VpnSession>
                val recoveryTask = service.recoveryTask
                val current = binding.element
                    ?: throw UninitializedPropertyAccessException(
                        "lateinit property binding has not been initialized",
                    )
                // After the task is cleared, an inactive runtime means no tunnel remains, so the
                // code fails the state, removes the foreground notification and stops the service,
                // in that order.
                if (recoveryTask === current) {
                    service.recoveryTask = null
                    if (!service.runtimeActive) {
                        VpnStateManager.fail("Automatic recovery unavailable.")
                        service.removeForeground()
                        service.stopSelf()
                    }
                }
                Unit
            }

            13 -> {
                val session = first as VpnSession
                val task = second as Runnable
                // Reposts the runnable on the session's handler with a 500 ms delay and returns at
                // once.
                session.handler.postDelayed(task, 500L)
                Unit
            }

            // Sends a recovery request carrying the session's attempt and generation over the
            // binder. The branch returns whatever transactRecovery returns.
            14 -> {
                val binder = first as IBinder
                val client = ConnectionAdapter(binder)
                val session = second as VpnSession
                client.transactRecovery(
                    RecoveryRequest(
                        session.attempt,
                        session.generation,
                    ),
                )
            }

            // Drains the iterator line by line until hasNext is false, classifying each message.
            // At most one failure reason is recorded per tracker.
            17 -> {
                val iterator = first as LogIterator
                val sessionManager = second as VpnSessionManager
                while (true) {
                    if (!iterator.hasNext()) {
                        return Unit
                    }
                    // A null message becomes the empty string, which matches no pattern and is
                    // skipped.
                    val logMessage = iterator.next().message ?: ""
                    val tracker = sessionManager.errorTracker
                    // The attempt counter is read again for every line, so each line is compared
                    // with the attempt current at scan time. A value of -1 turns off the timeout
                    // rule.
                    val expectedAttempt = tracker.attemptCounter.get()
                    // The cleanup regex runs before lowercasing with the root locale, so the later
                    // substring checks ignore case without any locale effects.
                    val line = DialErrorTracker.CLEANUP_REGEX.replace(logMessage, "").lowercase(Locale.ROOT)
                    // Handshake failures on the proxy outbound take priority and ignore the
                    // attempt number. Example: a line naming outbound/vless[proxy] and reality
                    // handshake yields REALITY_HANDSHAKE_FAILED even when the counter is -1.
                    val reason = if (
                        line.contains("outbound/vless[proxy]") &&
                        (line.contains("reality handshake") || line.contains("vless handshake"))
                    ) {
                        FailureReason.REALITY_HANDSHAKE_FAILED
                    } else if (
                        expectedAttempt != -1 &&
                        (line.contains("outbound/vless[proxy]") || line.contains("dns: exchange failed"))
                    ) {
                        // A timeout is blamed only when the line carries an attempt number equal
                        // to the expected one. Example: expected 3 with captured group 3 gives
                        // TCP_TIMEOUT, while group 2 or no match gives null, so errors from older
                        // attempts are ignored.
                        val match = DialErrorTracker.ATTEMPT_REGEX.find(line)
                        if (match != null && match.groupValues[1].toIntOrNull() == expectedAttempt) {
                            FailureReason.TCP_TIMEOUT
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    if (reason == null) {
                        continue
                    }
                    // Only the first detected reason is kept.
                    val failureReason = tracker.failureReason
                    // The compare-and-set is retried only while the slot is still null, so a
                    // reason stored by another thread wins and this one is dropped.
                    while (!failureReason.compareAndSet(null, reason) && failureReason.get() == null) {
                    }
                }
            }

            // Picks the profile page from the current state and the subscription access, then
            // starts background jobs for that page.
            3 -> {
                val container = first as AppContainer
                val hasSubscriptionAccess = (second as MutableState<SubscriptionState>)
                    .value.hasAccess()

                val repository = container.profileRepository
                val flow = repository.stateFlow
                val current = flow.value
                val currentNode = current.node
                // A node that has not failed takes the node's own step. Example: with no node,
                // access granted and notEntitled false the page is REGIONS; the same case with
                // notEntitled true gives INTRO.
                val stage = if (currentNode != null && VpnNodeUtils.isNotFailed(currentNode)) {
                    PromoConnectionController.stepFor(currentNode)
                } else if (hasSubscriptionAccess && !current.notEntitled) {
                    DedicatedStage.REGIONS
                } else {
                    DedicatedStage.INTRO
                }
                // Writing through update changes only the page field in an atomic copy, so
                // concurrent changes to other fields are kept.
                flow.update { it.copy(page = stage) }

                val scope = repository.scope
                // The reconcile job is launched only for REGIONS. The intro updater is launched on
                // every path, after the reconcile job when both run.
                if (stage == DedicatedStage.REGIONS) {
                    scope.launch(block = ReconcileStatusJob(repository, null))
                }
                scope.launch(block = RegionsIntroUpdater(repository, null))
                Unit
            }

            10 -> {
                val service = first as BoostFileStore
                val ownerFingerprint = second as String
                // Returns the grant ids only when the stored owner fingerprint equals the given
                // one. A null read or a different owner gives an empty set.
                val data = service.readJsonFile(
                    service.activationAttemptsFile,
                    ActivationAttempts.serializer(),
                )
                    ?.takeIf { it.ownerFingerprint == ownerFingerprint }

                data?.grantIds ?: emptySet()
            }

            12 -> {
                val fileStore = first as FileStateStore
                val ownerFingerprint = second as String
                // Only IOException is turned into a missing document here. Other exceptions from
                // the read reach the caller.
                val existingDoc = try {
                    fileStore.readRecentState()
                } catch (e: IOException) {
                    null
                }

                // A missing, unreadable or foreign-owned document is replaced on disk by an empty
                // one for this owner before anything is published.
                val validDoc = if (existingDoc == null || existingDoc.owner != ownerFingerprint) {
                    val newDoc = RecentConnectionDocument(ownerFingerprint, emptyList())
                    fileStore.writeState(newDoc)
                    newDoc
                } else {
                    existingDoc
                }

                // The snapshot always reflects the document that is now on disk, so the in-memory
                // store and the file agree on owner and entries.
                val snapshot = RecentConnectionSnapshot(validDoc.owner, validDoc.entries)
                fileStore.store.value = snapshot
                Unit
            }

            1 -> {
                val container = first as AppContainer
                // Passes the welcome gift offer to the container's profile sync and returns Unit.
                container.profileSync.offer(second as WelcomeGiftOffer)
                Unit
            }

            9 -> {
                val boostStore = first as BoostFileStore
                val recoveryRecord = second as BoostRecoveryRecord
                // Persists the recovery record through the boost store.
                boostStore.writeRecovery(recoveryRecord)
                Unit
            }

            6 -> {
                val type = first as String
                val baseSerializer = second as EnumSerializer<*>
                // Builds an OBJECT-kind descriptor named by the first value, with element setup
                // done by a DescriptorBuilders built from 14 and the enum serializer.
                buildSerialDescriptor(
                    type,
                    StructureKind.OBJECT,
                    builder = DescriptorBuilders(14, baseSerializer),
                )
            }

            16 -> {
                // True when the optional guard is absent or passes, and the condition holds.
                val outerLambda = first as SwitchThunk?
                val innerLambda = second as () -> Boolean
                // The guard is another SwitchThunk whose result must be a Boolean. When the guard
                // returns false, the inner lambda is never called.
                if (outerLambda == null || outerLambda.invoke() as Boolean) {
                    innerLambda.invoke()
                } else {
                    false
                }
            }

            // Calls the stored handler with the account state, discards its result and returns
            // Unit.
            0 -> {
                (first as (AccountState) -> Any?).invoke(second as AccountState)
                Unit
            }

            // Short-circuits: the task lambda runs only when the first condition is true, and its
            // result must be a Boolean.
            15 -> {
                (first as () -> Boolean).invoke() && (second as TaskLambda).invoke() as Boolean
            }

            5 -> {
                val serializer = first as EnumSerializer<*>
                // A serializer that already carries an overridden descriptor returns it as is, and
                // no new descriptor is built.
                val cached = serializer.overriddenDescriptor
                if (cached == null) {
                    val enumValues = serializer.values
                    // The descriptor is created with the constant count, and elements are then
                    // added in declaration order, one per constant.
                    val descriptor = EnumDescriptor(second as String, enumValues.size)
                    for (value in enumValues) {
                        // Each element is registered under the constant's Kotlin name with
                        // isOptional false.
                        descriptor.addElement(value.name, false)
                    }
                    descriptor
                } else {
                    cached
                }
            }

            20 -> {
                val emailAuthViewModel = first as EmailAuthViewModel
                // On the email stage, a code is sent only when both the resend and rate-limit
                // countdowns are at zero or below and the email validates. On any other stage the
                // input is verified as a code.
                if ((second as MutableState<EmailAuthUiState>).value.stage == AuthStage.ENTER_EMAIL) {
                    val stateHolder = emailAuthViewModel.stateHolder
                    if (
                        stateHolder.value.resendSecondsRemaining <= 0 &&
                        stateHolder.value.rateLimitSecondsRemaining <= 0
                    ) {
                        // A null result from validateEmail ends the branch with nothing sent. A
                        // non-null address is launched in SendCodeAction on the view model's
                        // scope.
                        val validEmail = emailAuthViewModel.validateEmail(stateHolder.value.email)
                        if (validEmail != null) {
                            emailAuthViewModel.viewModelScope.launch(
                                block = SendCodeAction(emailAuthViewModel, validEmail, null),
                            )
                        }
                    }
                } else {
                    emailAuthViewModel.verifyCode()
                }
                Unit
            }

            2 -> {
                val appUpdateGate = first as AppUpdateGate
                (second as MutableState<String?>).value = appUpdateGate.latestVersion
                Unit
            }

            21 -> {
                val viewModel = first as ServerListViewModel
                // Applies the chosen filter to the server list view model.
                viewModel.setActiveFilter(second as ServerFilter)
                Unit
            }

            11 -> {
                val dataStore = first as JsonFileStore
                val eventId = second as String
                // Removes every observation with the given event id and rewrites the file only
                // when at least one was removed.
                val entries = dataStore.readEntries()
                val filtered = ArrayList<IndependentNodeObservation>()
                var index = 0
                val size = entries.size
                // The loop body runs only for a non-empty list, so an empty list leaves filtered
                // empty and equal to entries.
                if (index < size) {
                    do {
                        val obs = entries[index]
                        index++
                        if (obs.eventId != eventId) {
                            filtered.add(obs)
                        }
                    } while (index < size)
                }
                // List equality compares the elements in order, so the file is rewritten only when
                // something was dropped. Example: three entries with one match leave two, which
                // differs and triggers the write.
                if (entries != filtered) {
                    val encoded = dataStore.json.encodeToString(dataStore.extra, filtered)
                    writeFile(dataStore.file, encoded)
                }
                Unit
            }

            4 -> {
                val serializerBuilder = second as SerializerBuilder
                // Builds a STRING primitive descriptor named by the first value, with element
                // setup done by a BuilderLambda holding the serializer builder and 0.
                buildSerialDescriptor(
                    first as String,
                    PrimitiveKind.STRING,
                    builder = BuilderLambda(serializerBuilder, 0),
                )
            }

            // Maps every alternative JSON name of each element to its slot index.
            7 -> {
                // A LinkedHashMap keeps the names in the order they were found, slot by slot and
                // annotation by annotation.
                val map = LinkedHashMap<String, Int>()
                val json = second as Json
                val serialDescriptor = first as SerialDescriptor
                serialDescriptor.namingStrategy(json)
                val elementsCount = serialDescriptor.elementsCount
                for (slot in 0 until elementsCount) {
                    // Only JsonNames annotations are collected, and any other annotations on the
                    // element are ignored.
                    val annotations = serialDescriptor.getElementAnnotations(slot)
                    val filteredAnnotations = ArrayList<Any>()
                    val annotationIterator = annotations.iterator()
                    while (annotationIterator.hasNext()) {
                        val annotation = annotationIterator.next()
                        if (annotation is JsonNames) {
                            filteredAnnotations.add(annotation)
                        }
                    }
                    // Every name of every JsonNames annotation of an element goes into the map.
                    for (jsonNames in filteredAnnotations) {
                        for (entryName in (jsonNames as JsonNames).names) {
                        // The label affects only the error text: enum descriptors say enum value
                        // and all other descriptors say property.
                        val label = if (serialDescriptor.kind == SerialKind.ENUM) {
                            "enum value"
                        } else {
                            "property"
                        }
                        // Two elements sharing an alternative name fail. Example: slots 0 and
                        // 1 both name "x", so slot 1 throws and cites slot 0's element.
                        if (map.containsKey(entryName)) {
                            throw JsonException(
                                "The suggested name '" +
                                    entryName +
                                    "' for " +
                                    label +
                                    " " +
                                    serialDescriptor.getElementName(slot) +
                                    " is already one of the names for " +
                                    label +
                                    " " +
                                    serialDescriptor.getElementName(map.getValue(entryName)) +
                                    " in " +
                                    serialDescriptor,
                            )
                        }
                        // The stored value is the element's slot index, so a lookup of any
                        // alternative name resolves to that element.
                        map[entryName] = slot
                        }
                    }
                }

                // When no element declares alternative names, the shared empty map is returned in
                // place of the new empty map.
                if (map.isEmpty()) emptyMap<String, Int>() else map
            }

            19 -> {
                val service = first as EltetoVpnService
                val intent = second as Intent?

                val actionValue = intent?.action
                // An intent with a null action does nothing. A null intent takes the restart path
                // below, and actions not listed are ignored.
                if (intent != null && actionValue != null) {
                    val currentIntent = intent
                    // The platform VpnService action is treated as a system restart with code 1.
                    when (actionValue) {
                        "android.net.VpnService" -> service.handleSystemRestart(1)

                        "com.elteto.core.vpn.runtime.singbox.SAME_TUNNEL_RECOVERY" ->
                            if (service.foregroundStarted) {
                                // Recovery progress is applied only when the node id equals the
                                // active node. A different or missing id leaves the connecting
                                // flag unchanged.
                                val nodeId = currentIntent.getStringExtra("extra_node_id")
                                if (nodeId == service.activeNodeId) {
                                    val connectingState = service.connectingState
                                    val isRecovering =
                                        currentIntent.getBooleanExtra("extra_recovering", false)
                                    connectingState.value = isRecovering
                                }
                            } else if (service.commandServer == null) {
                                // With no foreground start and no command server, nothing is
                                // running, so the service stops itself.
                                service.stopSelf()
                            }

                        "com.elteto.core.vpn.runtime.singbox.RECOVERY_BLOCK" ->
                            if (service.runtimeActive && service.tunDescriptor != null) {
                                // Deleting the marker file swallows any failure. The block flag is
                                // then set and the network reset, and the reset's success is only
                                // logged.
                                val filesDir = service.filesDir
                                runCatching { File(filesDir, "vpn-recovery-block-release").delete() }
                                service.recoveryBlocked = true
                                val resetResult = runCatching {
                                    service.commandServer?.resetNetwork()
                                }
                                service.logDebug(
                                    "recovery_blocked_routing applied reset=" + resetResult.isSuccess,
                                )
                            } else {
                                service.logDebug("recovery_blocked_routing skipped: tunnel not running")
                            }

                        "com.elteto.core.vpn.runtime.singbox.CONNECT" ->
                            if (
                                !service.cleanupFailed &&
                                !service.userStopped &&
                                !service.isDisconnectRequested()
                            ) {
                                // Connect requests are ignored after a cleanup failure, a user
                                // stop or a requested disconnect. A generation extra marks a
                                // recovery reconnect, which goes ahead only when it equals the
                                // current task's positive generation.
                                if (currentIntent.hasExtra("extra_recovery_generation")) {
                                    val expectedGen =
                                        currentIntent.getLongExtra("extra_recovery_generation", 0L)
                                    val task = service.recoveryTask
                                    if (task != null && expectedGen > 0L && task.generation == expectedGen) {
                                        // The counter is incremented first, and the value read
                                        // right after is passed to the capture task together with
                                        // a copy of the intent.
                                        service.failureCount++
                                        val currentFailureCount = service.failureCount
                                        val captureStartTask = CaptureStartTask(
                                            task,
                                            expectedGen,
                                            service,
                                            currentFailureCount,
                                            Intent(currentIntent),
                                        )
                                        service.mainHandler.post(captureStartTask)
                                    } else if (service.recoveryTask == null && service.commandServer == null) {
                                        // A mismatched generation stops the service only when
                                        // neither a recovery task nor a command server exists;
                                        // otherwise the request is dropped.
                                        service.stopSelf()
                                    }
                                } else {
                                    // A plain connect cancels any recovery, clears the last start
                                    // generation and increments the counter before the intent is
                                    // handed over.
                                    service.cancelRecoveryTask()
                                    service.lastStartGeneration = null
                                    service.failureCount++
                                    service.handleConnectIntent(currentIntent)
                                }
                            }

                        "com.elteto.core.vpn.runtime.singbox.BOOST_FALLBACK" ->
                            if (service.pendingBoostGeneration == null) {
                                // With no boost pending, the fallback is dropped, and the service
                                // stops only if there is no command server.
                                if (service.commandServer == null) {
                                    service.stopSelf()
                                }
                            } else {
                                val nodeId = currentIntent.getStringExtra("extra_node_id")
                                val generationValue = if (currentIntent.hasExtra("extra_boost_generation")) {
                                    currentIntent.getLongExtra("extra_boost_generation", 0L)
                                } else {
                                    null
                                }
                                val activeNodeId = service.activeNodeId
                                val pendingBoostGeneration = service.pendingBoostGeneration
                                // Evaluation runs only for a non-blank node id equal to the active
                                // node and a positive generation equal to the pending one.
                                // Example: with pending 5 and active node A, intent A with 5 runs
                                // it, while A with 4 or B with 5 does not.
                                if (
                                    nodeId != null &&
                                    !nodeId.isBlank() &&
                                    generationValue != null &&
                                    generationValue > 0L &&
                                    nodeId == activeNodeId &&
                                    generationValue == pendingBoostGeneration
                                ) {
                                    service.evaluateBoostRecovery(true)
                                }
                            }

                        "com.elteto.core.vpn.runtime.singbox.DISCONNECT" -> {
                            // On API 33 and later the receiver is read through the compat helper.
                            // Older releases use the untyped getParcelableExtra with the
                            // stop_completion key.
                            val completionResult = if (Build.VERSION.SDK_INT >= 33) {
                                ParcelableExtras.stopCompletion(currentIntent) as ResultReceiver?
                            } else {
                                currentIntent.getParcelableExtra<ResultReceiver>("stop_completion")
                            }
                            val generationValue = if (currentIntent.hasExtra("extra_recovery_generation")) {
                                currentIntent.getLongExtra("extra_recovery_generation", 0L)
                            } else {
                                null
                            }

                            val lastStartGen = service.lastStartGeneration
                            val taskGen = service.recoveryTask?.generation
                            // Example: with generation 7, runtime active and last start 7, the
                            // disconnect proceeds. With last start 6 it proceeds only if the
                            // task's generation is 7. A generation of zero or below is always
                            // answered, and a missing extra always proceeds.
                            val isStartedOrFailed =
                                service.runtimeActive || service.cleanupFailed

                            // A stale or unknown generation is answered without stopping anything.
                            if (
                                generationValue != null &&
                                (
                                    generationValue <= 0L ||
                                        (!isStartedOrFailed || generationValue != lastStartGen) &&
                                        generationValue != taskGen
                                    )
                            ) {
                                // The stale case replies with code 0, and with a null receiver no
                                // reply is sent.
                                completionResult?.send(0, null)
                            } else {
                                service.failureCount++
                                val currentFailureCount = service.failureCount
                                val task = service.recoveryTask

                                // With a generation, the preserve flag and a live task, the
                                // disconnect is deferred to a capture callback on the main
                                // handler, which is given the receiver. Otherwise the service
                                // disconnects now and replies 1 when handleDisconnect returns
                                // true, else 0.
                                if (
                                    generationValue != null &&
                                    currentIntent.getBooleanExtra("extra_preserve_recovery", false) &&
                                    task != null
                                ) {
                                    service.mainHandler.post(
                                        CaptureCallbackTask(
                                            task,
                                            generationValue,
                                            service,
                                            currentFailureCount,
                                            completionResult,
                                        ),
                                    )
                                } else {
                                    val response =
                                        if (service.handleDisconnect(false)) 1 else 0
                                    completionResult?.send(response, null)
                                }
                            }
                        }

                        "com.elteto.core.vpn.runtime.singbox.RELOAD_ROUTING" -> {
                            // Every path of a routing reload answers the receiver with a reason
                            // string, and none of them applies the new config to the running
                            // tunnel.
                            val reloadResult = if (Build.VERSION.SDK_INT >= 33) {
                                ParcelableExtras.reloadCompletion(currentIntent) as ResultReceiver?
                            } else {
                                currentIntent.getParcelableExtra<ResultReceiver>("reload_completion")
                            }
                            val commandServer = service.commandServer
                            val rawConfigJson = currentIntent.getStringExtra("extra_config_json")
                            val requestedNodeId = currentIntent.getStringExtra("extra_node_id")
                            if (
                                commandServer == null ||
                                !service.runtimeActive ||
                                service.cleanupFailed ||
                                rawConfigJson == null
                            ) {
                                // A missing server, an inactive or failed runtime, or an absent
                                // config answers tunnel_not_running. Only a missing server also
                                // stops the service.
                                EltetoVpnService.sendReloadReason(reloadResult, "tunnel_not_running")
                                if (commandServer == null) {
                                    service.stopSelf()
                                }
                            } else if (requestedNodeId != service.activeNodeId) {
                                // A node id that differs from the active one, including null
                                // against a set id, answers node_changed before any config check.
                                EltetoVpnService.sendReloadReason(reloadResult, "node_changed")
                            } else {
                                // Exceptions from checkConfig are caught. A failing check is
                                // logged and reported as config_invalid, while a passing one still
                                // reports non_destructive_update_unavailable.
                                val checkResult = runCatching {
                                    commandServer.checkConfig(rawConfigJson)
                                }
                                if (checkResult.isFailure) {
                                    Log.e(
                                        "EltetoVpnService",
                                        "routing reload config check failed",
                                        checkResult.exceptionOrNull(),
                                    )
                                    EltetoVpnService.sendReloadReason(reloadResult, "config_invalid")
                                } else {
                                    EltetoVpnService.sendReloadReason(
                                        reloadResult,
                                        "non_destructive_update_unavailable",
                                    )
                                }
                            }
                        }

                        else -> Unit
                    }
                } else if (intent == null) {
                    // A null intent is handled as a system restart with code 2, unlike code 1 for
                    // the platform action.
                    service.handleSystemRestart(2)
                }
                Unit
            }

            8 -> {
                val fileStore = first as FileStateStore
                val newRecord = second as BoostDelivery
                // Appends the delivery unless a record with the same event id and owner is already
                // stored, so repeated deliveries are written once.
                val existingRecords = fileStore.readRecentConnections()
                if (
                    existingRecords.any { record ->
                        record.eventId == newRecord.eventId &&
                            record.owner == newRecord.owner
                    }
                ) {
                    return Unit
                }
                // The whole list is re-encoded and rewritten with the new record last, and the
                // existing order is kept.
                val updatedRecords = existingRecords + newRecord
                writeFile(
                    fileStore.file,
                    fileStore.json.encodeToString(fileStore.key, updatedRecords),
                )
                Unit
            }

            else -> {
                // Turns off hiding of unavailable servers and refreshes the UI state before the
                // stored callback is called with null.
                val viewModel = second as ServerListViewModel
                viewModel.hideUnavailable = false
                viewModel.updateUiState()
                (first as (Any?) -> Any?).invoke(null)
                Unit
            }
        }
    }
}

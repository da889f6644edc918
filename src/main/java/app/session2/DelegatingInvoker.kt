/*
 * Adapts calls on many receivers to one function that takes one argument: each instance holds a
 * kind, and invoke switches on it to cast the receiver and argument and run the matching action.
 * The secondary constructors each fix the kind, name and signature for one receiver type. The
 * primary constructor lets a caller pair any kind with any receiver, so the receiver must have the
 * type that kind's branch casts to. For kinds that wrap suspend calls, the argument is the
 * caller's Continuation. The other branches update view-model state, check glyph support, move
 * focus or turn key events into text edits.
 */
package app.session2

import android.app.Activity
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Network
import android.view.FocusFinder
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.platform.AndroidComposeView
import app.auth2.AuthMode
import app.auth2.AuthStage
import app.auth2.EmailAuthViewModel
import app.auth2.EmailValidator
import app.billing.ProfileRepository
import app.billing.PurchaseAttempt
import app.billing.SpeedTestProgress
import app.billing.SpeedTestStage
import app.billing.StatusRefresher
import app.billing.StripeSessionRepository
import app.model.VpnTrafficSnapshot
import app.servers.PaintCache
import app.servers.ServerListViewModel
import app.vpn.ConnectionHolder
import app.vpn.VpnStatusEvent
import com.elteto.core.vpn.runtime.singbox.EltetoVpnService
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.flow.update

class DelegatingInvoker : FunctionReferenceImpl, (Any?) -> Any? {

    /**
     * Chooses the branch of invoke and is set once per constructor. Any kind without its own
     * branch falls to the else branch, which requires a String argument.
     */
    val kind: Int

    /**
     * Passes the reflection data through unchanged and stores whatever kind it is given, without
     * checking that the kind fits the receiver's type.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        kind: Int
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.kind = kind
    }

    /**
     * Kind 10: invoke treats the argument as a Continuation and suspends into refreshEntitlements
     * on the container.
     */
    constructor(container: AppContainer) : super(
        1,
        container,
        AppContainer::class.java,
        "refreshEntitlements",
        "refreshEntitlements(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
        0
    ) {
        kind = 10
    }

    /**
     * Callers pass 11 or 12. A kind of 12 gets the failSessionInvalidation name, any other value
     * gets the stop variant's name, and invoke runs 11 and 12 as those two calls.
     */
    constructor(controller: TunnelController, kind: Int) : super(
        1,
        controller,
        TunnelController::class.java,
        if (kind == 12) "failSessionInvalidation" else "stopForSessionInvalidation",
        if (kind == 12) {
            "failSessionInvalidation(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
        } else {
            "stopForSessionInvalidation(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;"
        },
        0
    ) {
        this.kind = kind
    }

    /**
     * Kind 14: the argument is the Continuation for foregroundStatus.
     */
    constructor(monitor: ForegroundMonitor) : super(
        1,
        monitor,
        ForegroundMonitor::class.java,
        "foregroundStatus",
        "foregroundStatus(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
        0
    ) {
        kind = 14
    }

    /**
     * Kind 5: the argument is the Activity handed to watchRewardedAd, and invoke returns Unit.
     */
    constructor(watcher: RewardedAdWatcher) : super(
        1,
        watcher,
        RewardedAdWatcher::class.java,
        "watchRewardedAd",
        "watchRewardedAd(Landroid/app/Activity;)V",
        0
    ) {
        kind = 5
    }

    /**
     * Kind 13: the argument is the Continuation for refreshStatus.
     */
    constructor(refresher: StatusRefresher) : super(
        1,
        refresher,
        StatusRefresher::class.java,
        "refreshStatus",
        "refreshStatus(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
        0
    ) {
        kind = 13
    }

    /**
     * Kind 24: the argument is the raw query string passed straight to updateSearchText.
     */
    constructor(viewModel: ServerListViewModel) : super(
        1,
        viewModel,
        ServerListViewModel::class.java,
        "updateSearchText",
        "updateSearchText(Ljava/lang/String;)V",
        0
    ) {
        kind = 24
    }

    /**
     * The meaning of the argument depends on kind: a Continuation for the suspend kinds, otherwise
     * a String, event, Network or other value cast in that branch, and a wrong type throws
     * ClassCastException. Branches return Unit unless they report a value such as a Boolean or
     * network capabilities.
     */
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                // Looks up the chosen option by variant. A click while processing, while the
                // paywall cannot show, or for a missing or unavailable option does nothing.
                val variant = p1 as String
                val vm = receiver as VipViewModel
                val state = vm.uiState.value
                if (state.processing || !state.canShowPaywall()) return Unit
                val option = state.options.firstOrNull { it.variant == variant }
                if (option == null || !option.available) return Unit
                val account = state.account
                // An absent or unverified account never reaches purchase: vm.config() runs instead
                // and the click ends there.
                if (account == null || !account.verifiedAccount) {
                    vm.config()
                    return Unit
                }
                // Only the crypto_lifetime variant can raise a prompt. A store-paid account wins
                // over an active card subscription because when takes the first match, so provider
                // "store" with card status "active" gives STORE_SUBSCRIPTION.
                val prompt = when {
                    option.variant != "crypto_lifetime" -> null
                    account.premiumPaidProvider == "store" -> PromptData.STORE_SUBSCRIPTION
                    account.cardSubscriptionStatus == "active" -> PromptData.CARD_SUBSCRIPTION
                    else -> null
                }
                // When there is a prompt, the option is kept in pendingRequest and only the prompt
                // is shown, so no purchase starts here.
                if (prompt != null) {
                    vm.pendingRequest = option
                    vm.uiState.update { it.copy(prompt = prompt) }
                    return Unit
                }
                // Cancels and drops any earlier purchase job before the new attempt begins, so the
                // old job does not keep running beside it.
                vm.purchaseJob?.cancel()
                vm.purchaseJob = null
                // The token from the repository's provider is trimmed before it goes into the
                // attempt.
                val attempt = PurchaseAttempt(option, vm.repository.tokenProvider.invoke().trim())
                vm.beginPurchase(attempt)
                Unit
            }
            // Kinds 1 to 4 and 10 to 14 all use this pattern, so calling them with anything other
            // than a Continuation throws.
            1 -> callSuspend(p1) { (receiver as BackoffRetry).fetchWithTimeout() }
            2 -> callSuspend(p1) { (receiver as BackoffRetry).fetchWithShortTimeout() }
            3 -> callSuspend(p1) { (receiver as ProfileRepository).loadProfile() }
            4 -> callSuspend(p1) { (receiver as StripeSessionRepository).api.load() }
            5 -> {
                (receiver as RewardedAdWatcher).watchRewardedAd(p1 as Activity)
                Unit
            }
            // Returns the capabilities of the given network, or null when the manager does not
            // know that network. Kind 18 does the same.
            6 -> (receiver as ConnectivityManager).getNetworkCapabilities(p1 as Network)
            7 -> {
                // Uppercases with Locale.ROOT so the result does not depend on the device
                // language, and clears any earlier error. It reads the state and then sets it,
                // rather than using an atomic update.
                val normalized = p1 as String
                val vm = receiver as CooldownViewModel
                val state = vm.mutableState.value
                vm.mutableState.value = state.copy(
                    code = normalized.uppercase(Locale.ROOT),
                    errorMessage = null
                )
                Unit
            }
            8 -> {
                val text = p1 as String
                // Caches, per string, whether the shared paint has a glyph for it, so hasGlyph
                // runs once per string unless callers race.
                val cache = GlyphLookup.glyphCache
                var cached = cache[text]
                if (cached == null) {
                    val paint = GlyphLookup.paint
                    // Locks on the shared paint so that hasGlyph calls from different threads run
                    // one at a time.
                    val hasGlyph = synchronized(paint) { paint.hasGlyph(text) }
                    // putIfAbsent returns the value another caller stored first, or null if this
                    // caller stored it, so every caller ends up with the stored value.
                    cached = cache.putIfAbsent(text, hasGlyph) ?: hasGlyph
                }
                cached
            }
            9 -> {
                // Phase, current speed and stage progress are replaced on every event, while a
                // null measurement keeps its earlier value. For example, an UPLOAD event with
                // downloadMbps null leaves the earlier download result in place. update retries
                // the copy if the state changed in the meantime.
                val progress = p1 as SpeedTestProgress
                (receiver as HomeViewModel).state.update { current ->
                    current.copy(
                        phase = when (progress.stage) {
                            // Each stage maps one to one to the phase of the same name.
                            SpeedTestStage.PREPARING -> SpeedTestPhase.PREPARING
                            SpeedTestStage.PING -> SpeedTestPhase.PING
                            SpeedTestStage.DOWNLOAD -> SpeedTestPhase.DOWNLOAD
                            SpeedTestStage.UPLOAD -> SpeedTestPhase.UPLOAD
                        },
                        currentSpeedMbps = progress.currentSpeedMbps,
                        stageProgress = progress.stageProgress,
                        downloadMbps = progress.downloadMbps ?: current.downloadMbps,
                        uploadMbps = progress.uploadMbps ?: current.uploadMbps,
                        latencyMs = progress.latencyMs ?: current.latencyMs,
                        jitterMs = progress.jitterMs ?: current.jitterMs,
                        packetLossPercent =
                            progress.packetLossPercent ?: current.packetLossPercent
                    )
                }
                Unit
            }
            10 -> callSuspend(p1) { (receiver as AppContainer).refreshEntitlements() }
            11 -> callSuspend(p1) { (receiver as TunnelController).stopForSessionInvalidation() }
            12 -> callSuspend(p1) { (receiver as TunnelController).failSessionInvalidation() }
            13 -> callSuspend(p1) { (receiver as StatusRefresher).refreshStatus() }
            14 -> callSuspend(p1) { (receiver as ForegroundMonitor).foregroundStatus() }
            15 -> {
                val callback = p1 as () -> Unit
                val callbacks = (receiver as AndroidComposeView).K0
                if (!callbacks.i(callback)) {
                    callbacks.b(callback)
                }
                Unit
            }
            16 -> {
                // Returns whether focus moved. Candidates 7 and 8 skip the search and return
                // false.
                val candidate = (p1 as L0.b_2).a
                val receiverView = receiver as AndroidComposeView
                var moved = false
                if (candidate != 7 && candidate != 8) {
                    // A null from the direction conversion throws IllegalStateException instead of
                    // returning false.
                    val direction = L0.d_2.H(candidate)
                        ?: throw IllegalStateException("Invalid focus direction")
                    val dom = direction.toInt()
                    val source: Rect? = receiverView.u()?.let { N0.L_2.v(it) }
                    val finder = FocusFinder.getInstance()
                    // Searches from the rect when one is available, and otherwise from the view
                    // that currently has focus inside this view.
                    val nextFocus: View? = if (source == null) {
                        finder.findNextFocus(receiverView, receiverView.findFocus(), dom)
                    } else {
                        finder.findNextFocusFromRect(receiverView, source, dom)
                    }
                    // moved stays false when no view lies in that direction.
                    if (nextFocus != null) {
                        moved = L0.d_2.C(nextFocus, dom, source)
                    }
                }
                moved
            }
            17 -> {
                // Returns true when the key event was consumed, either as typed text or as a
                // mapped edit command.
                val keyEvent = (p1 as X0.b_2).a
                val handler = receiver as i0.i0_2
                var handled = false
                // Only key-down events carrying a printable character produce text. Key releases
                // and control characters go to the command path instead.
                val input = if (keyEvent.action == KeyEvent.ACTION_DOWN &&
                    !Character.isISOControl(keyEvent.unicodeChar)
                ) {
                    val combiner = handler.i
                    val unicodeChar = keyEvent.unicodeChar
                    val codePoint: Int? = if ((unicodeChar and KeyCharacterMap.COMBINING_ACCENT) != 0) {
                        // A dead key: keep its accent for the next typed character
                        combiner.a = unicodeChar and KeyCharacterMap.COMBINING_ACCENT_MASK
                        null
                    } else {
                        // The next character uses up the stored accent. getDeadChar combines the
                        // two, so a dead acute followed by 'e' gives 'é'. When no combination
                        // exists it returns 0 and the plain character is used.
                        val deadChar = combiner.a
                        if (deadChar != null) {
                            combiner.a = null
                            KeyCharacterMap.getDeadChar(deadChar, unicodeChar).takeIf { it != 0 }
                                ?: unicodeChar
                        } else {
                            unicodeChar
                        }
                    }
                    if (codePoint != null) {
                        u1.a_2(StringBuilder().appendCodePoint(codePoint).toString(), 1)
                    } else {
                        null
                    }
                } else {
                    null
                }
                val pendingInput = handler.f
                val editable = handler.d
                // Typed text is applied only when the field is editable. Otherwise the event
                // counts as unhandled, and because input was non-null no command lookup happens.
                if (input != null) {
                    if (editable) {
                        handler.a(k4.g5_2.g(input))
                        pendingInput.a = null
                        handled = true
                    }
                } else if (X0.c_2.e(keyEvent) == 2) {
                    // A mapped value of 0 means the key has no command.
                    val mapped = handler.j.a(keyEvent)
                    if (mapped != 0) {
                        // Values 1 to 17 and 26 to 43 do not edit text and run even on a read-only
                        // field. Values 18 to 25 and 44 to 48 edit text and need editable. Any
                        // other value throws.
                        val editsText = when (mapped) {
                            in 1..17, in 26..43 -> false
                            in 18..25, in 44..48 -> true
                            else -> throw NullPointerException()
                        }
                        if (!editsText || editable) {
                            // The flag starts true and the command may clear it. Its final value
                            // is what this branch returns, so a command can decline the key.
                            val modified = kotlin.jvm.internal.v_2(0)
                            modified.u = true
                            val command = Y.B0_2(mapped, handler, modified)
                            val preparedSelection = handler.a.d()
                            val current = handler.c
                            val offsetMapping = handler.g
                            // The command runs against an editor built from the current value, the
                            // offset mapping, the prepared selection and the pending input.
                            val editor = m0.I_2(current, offsetMapping, preparedSelection, pendingInput)
                            command.invoke(editor)
                            // handler.k receives a new value only when either compared pair
                            // differs, so a command that changes nothing sends no update.
                            if (!o1.G_2.a(editor.f, current.b) || editor.g != current.a) {
                                handler.k.invoke(u1.x_2.a(current, editor.g, editor.f, 4))
                            }
                            // Set after every command that ran, whether or not the value changed,
                            // and skipped when h is null.
                            handler.h?.e = true
                            handled = modified.u
                        }
                    }
                }
                handled
            }
            18 -> (receiver as ConnectivityManager).getNetworkCapabilities(p1 as Network)
            19 -> {
                // Forwards each status event to the service's notification update.
                val event = p1 as VpnStatusEvent
                (receiver as EltetoVpnService).updateNotification(event)
                Unit
            }
            // Replaces the holder's traffic snapshot with the newest one.
            20 -> {
                (receiver as ConnectionHolder).connection = p1 as VpnTrafficSnapshot
                Unit
            }
            21 -> {
                // Stores the trimmed email and clears both the error and info messages, so a stale
                // message does not outlive an edit.
                val newEmail = p1 as String
                val vm = receiver as EmailAuthViewModel
                vm.uiState.value = vm.uiState.value.copy(
                    email = newEmail.trim(),
                    errorMessage = null,
                    infoMessage = null
                )
                Unit
            }
            22 -> {
                val code = p1 as String
                val vm = receiver as EmailAuthViewModel
                // Referral edits are dropped outside LOGIN mode. When kept, they are uppercased
                // with Locale.ROOT.
                if (vm.mode == AuthMode.LOGIN) {
                    val state = vm.uiState.value
                    vm.uiState.value = state.copy(
                        referralCode = code.uppercase(Locale.ROOT),
                        errorMessage = null,
                        infoMessage = null
                    )
                }
                Unit
            }
            23 -> {
                val raw = p1 as String
                val vm = receiver as EmailAuthViewModel
                val current = vm.uiState.value
                // A code counts as extracted when the digits in the input total exactly six, so
                // "123 456" gives "123456". Otherwise the digits of a single sixDigitPattern match
                // are used, and zero or several matches give null.
                val extractedCode = raw.filter { it.isDigit() }
                    .takeIf { it.length == 6 }
                    ?: EmailValidator.sixDigitPattern.findAll(raw)
                        .map { result -> result.value.filter { it.isDigit() } }
                        .singleOrNull()
                // Without an extracted code, the field shows the first six digits typed. For
                // example, "12a3" gives "123" when no match is found.
                val code = extractedCode ?: raw.filter { it.isDigit() }.take(6)
                vm.uiState.value = current.copy(
                    code = code,
                    errorMessage = null,
                    infoMessage = null
                )
                // Verifies automatically only for an extracted code that differs from the previous
                // one, at the ENTER_CODE stage and while nothing is loading. Entering the same
                // code again therefore does not trigger a second verification.
                if (extractedCode != null && extractedCode != current.code &&
                    current.stage == AuthStage.ENTER_CODE && !current.isLoading
                ) {
                    vm.verifyCode()
                }
                Unit
            }
            24 -> {
                val rawQuery = p1 as String
                (receiver as ServerListViewModel).updateSearchText(rawQuery)
                Unit
            }
            else -> {
                // Same cached glyph check as kind 8, but against PaintCache. Every kind without
                // its own branch ends up here, including out-of-range values.
                val text = p1 as String
                val cache = PaintCache.glyphCache
                var cached = cache[text]
                if (cached == null) {
                    val paint = PaintCache.paint
                    val hasGlyph = synchronized(paint) { paint.hasGlyph(text) }
                    cached = cache.putIfAbsent(text, hasGlyph) ?: hasGlyph
                }
                cached
            }
        }
    }

    // Runs a suspend call with the continuation passed in as the single argument;
    // returns the result or COROUTINE_SUSPENDED.
    @Suppress("UNCHECKED_CAST")
    private fun callSuspend(continuation: Any?, block: suspend () -> Any?): Any? =
        block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
}

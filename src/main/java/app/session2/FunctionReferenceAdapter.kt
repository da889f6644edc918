/*
 * Dispatches a three-argument call to one of six behaviours keyed by kind, casting the receiver
 * and arguments to the types that branch needs. Kinds 0 and 4 and the fallback branch run
 * synchronously and return their result directly. Kinds 2 and 3, and kind 1 once a network is
 * found, start a suspend block on the supplied continuation, so the caller gets either a value or
 * the suspension marker. Pairing a kind with the wrong arguments shows up as a ClassCastException
 * at the first cast.
 */
package app.session2

import android.net.Network
import androidx.compose.ui.platform.AndroidComposeView
import app.data.AuthSessionStatus
import app.drag.DragDecoration
import app.geometry.Size
import app.model.AccountSource
import app.model.ProbeRequest
import app.model.SessionErrorState
import app.network.dto.NetworkChecker
import app.network.NetworkProbe
import app.network.dto.ProbeScheduler
import app.platform.DragLauncher
import app.text.StringUtils
import app.units.ScreenDensity
import adapters.SupplierAdapter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Calls one of several bound functions, chosen by [kind]. Suspending targets
 * receive their continuation as the third argument.
 */
class FunctionReferenceAdapter(
    private val kind: Int,
    private val receiver: Any?,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * This constructor fixes kind 0, so the receiver is always a RewardController on this path.
     */
    constructor(rewardController: RewardController) : this(0, rewardController)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (kind) {
        0 -> with(receiver as RewardController) {
            val reward = p1 as String
            val claimCode = p2 as String
            val hasRewardedReverseBypassAccess = p3 as Boolean
            // A new check starts only when no earlier job is still active and both the reward and
            // the claim code are non-blank. Otherwise the call does nothing and returns Unit.
            if (currentCheckJob?.isActive != true && !StringUtils.isBlank(reward) && !StringUtils.isBlank(claimCode)) {
                internalState.value = DialogStateLoading
                // The launched job is stored so that the guard above sees it on the next call.
                // Loading is published before the job is launched.
                currentCheckJob = this@with.coroutineScope.launch {
                    ResultDispatcher(this@with, reward, claimCode, hasRewardedReverseBypassAccess).run()
                }
            }
            Unit
        }
        1 -> with(receiver as NetworkChecker) {
            var nonVpnNetwork: Network? = null
            val timeout = p1 as ProbeRequest
            val durationMillis = (p2 as Number).toLong()
            @Suppress("UNCHECKED_CAST")
            val continuation = p3 as Continuation<Any?>
            // The active network is used when it passes the non-VPN internet check; otherwise the
            // first entry in allNetworks that passes is taken. A null connectivity manager leaves
            // no network.
            if (connectivityManager != null) {
                nonVpnNetwork = connectivityManager.activeNetwork
                if (nonVpnNetwork == null || !NetworkChecker.isNonVpnInternetNetwork(connectivityManager, nonVpnNetwork)) {
                    nonVpnNetwork = null
                }
                if (nonVpnNetwork == null) {
                    for (network in connectivityManager.allNetworks) {
                        if (NetworkChecker.isNonVpnInternetNetwork(connectivityManager, network)) {
                            nonVpnNetwork = network
                            break
                        }
                    }
                }
            }
            // With no usable network, this branch returns false at once without suspending.
            if (nonVpnNetwork == null) {
                Boolean.FALSE
            } else {
                val scheduler = ProbeScheduler(
                    NetworkProbe(this, nonVpnNetwork),
                    SupplierAdapter(17, nonVpnNetwork),
                    FunctionReferenceAdapter(5, ProbeScheduler.lock),
                )
                // The block runs in the caller's frame and returns either the probe result or
                // COROUTINE_SUSPENDED. In the second case, the continuation is resumed when
                // waitForProbe completes.
                suspend { scheduler.waitForProbe(timeout, durationMillis) }
                    .startCoroutineUninterceptedOrReturn(continuation)
            }
        }
        2 -> with(receiver as SessionOwnerRegistry) {
            val entryId = p1 as AccountSource
            val state = p2 as SessionErrorState
            @Suppress("UNCHECKED_CAST")
            val continuation = p3 as Continuation<Any?>
            suspend {
                // The poster runs on the registry's io dispatcher, and the block always completes
                // with Unit.
                withContext(io) {
                    ErrorMessagePoster(this@with, entryId, state).run()
                }
                Unit
            }.startCoroutineUninterceptedOrReturn(continuation)
        }
        3 -> with(receiver as SessionOwnerRegistry) {
            val allowUserFacingErrors = p1 as String
            val isExpiredAuthSession = p2 as AuthSessionStatus
            @Suppress("UNCHECKED_CAST")
            val continuation = p3 as Continuation<Any?>
            // The session state is read and cast when invoke is called, not when the coroutine
            // runs, so later state changes do not reach ApplyLoadedEntry.
            val connectionState = sessionManager.stateHolder.flow.value as AccountSource
            suspend {
                withContext(io) {
                    ApplyLoadedEntry(this@with, connectionState, allowUserFacingErrors, isExpiredAuthSession).run()
                }
                Unit
            }.startCoroutineUninterceptedOrReturn(continuation)
        }
        4 -> with(receiver as AndroidComposeView) {
            // The first argument can only ever be null here.
            if (p1 != null) throw ClassCastException()
            // The size is passed in packed form. Density and font scale come from the view's
            // resources at the time of the call.
            val decorationSize = (p2 as Size).packedSize
            val drawDecoration = p3 as Function1<*, *>
            val resources = context.resources
            val density = resources.displayMetrics.density
            val fontScale = resources.configuration.fontScale
            val decoration = DragDecoration(ScreenDensity(density, fontScale), decorationSize, drawDecoration)
            // Whatever DragLauncher.start returns becomes this branch's result.
            DragLauncher.start(this, null, decoration)
        }
        else -> {
            // The fallback treats its arguments as an existing socket, a host and a port, and
            // layers TLS over that socket. The true flag makes closing the TLS socket also close
            // the wrapped one.
            val socket = p1 as Socket
            val endpoint = p2 as String
            val port = (p3 as Number).toInt()
            (SSLSocketFactory.getDefault() as SSLSocketFactory).createSocket(socket, endpoint, port, true).let { created ->
                (created as SSLSocket).apply {
                    val ssl = sslParameters
                    // HTTPS endpoint identification makes the handshake check the server
                    // certificate against the host name in endpoint.
                    ssl.endpointIdentificationAlgorithm = "HTTPS"
                    // The changed parameters take effect only once they are written back. The
                    // configured SSLSocket is the value this branch returns.
                    sslParameters = ssl
                }
            }
        }
    }
}

/*
 * Implements two Compose callbacks behind one function type, chosen by kind. Kind 0 is a
 * disposable-effect body: it sets up a camera preview and frame analysis, binds them to a
 * lifecycle once the camera provider future completes, and on dispose releases the camera, the
 * fifth argument and the analysis executor. Any other kind handles an account menu action: it
 * resets the account sheet and may then open the authentication screen in login or link mode.
 * Arguments travel as ten untyped slots, which each branch casts back to the types its constructor
 * stored.
 */
package app.session2

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.LifecycleOwner
import app.auth2.AuthMode
import app.main.resetAccountSheet
import app.main.showAuthScreen
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/**
 * This constructor is private and only the two public constructors call it, so kind always matches
 * the slot types that its branch reads.
 */
class ScreenEffectAction private constructor(
    val kind: Int,
    val first: Any,
    val second: Any,
    val third: Any,
    val fourth: Any,
    val fifth: Any,
    val sixth: Any,
    val seventh: Any,
    val eighth: Any,
    val ninth: Any,
    val tenth: Any
) : (Any?) -> Any {
    /**
     * Sets kind 0 and fills the slots first to tenth in parameter order.
     */
    constructor(
        proxyCheckoutReturnScanner: ListenableFuture<ProcessCameraProvider>,
        oauthDispatcher: Executor,
        uriMapper: PreviewView,
        uriExecutor: ExecutorService,
        proxyDeepLinkUriFilter: H5.a_2,
        pendingOAuthLink: AtomicBoolean,
        callback: (String) -> Unit,
        uriMapperState: LifecycleOwner,
        queryAccess: (String?) -> Unit,
        query: String,
    ) : this(
        first = proxyCheckoutReturnScanner, second = oauthDispatcher, third = uriMapper,
        fourth = uriExecutor,
        fifth = proxyDeepLinkUriFilter, sixth = pendingOAuthLink, seventh = callback,
        eighth = uriMapperState,
        ninth = queryAccess, tenth = query, kind = 0
    )

    /**
     * Sets kind 1 and fills the slots with the view model and the account-sheet states in
     * parameter order.
     */
    constructor(
        headingTag: MutableState<AccountUiState>,
        callback: CheckoutViewModel,
        sessionPreferences: MutableState<Boolean>,
        headingFocusRequester: MutableState<FocusRequester>,
        headingVisible: MutableState<Boolean>,
        headingFullyVisible: MutableState<Boolean>,
        backHeadingVisibilityProbeSettled: MutableState<Boolean>,
        backHeadingVisibilityProbeFailed: MutableState<Boolean>,
        dirtyHeadingExitPromptUnavailable: MutableState<Boolean>,
        pendingRouteState: MutableState<Boolean>,
    ) : this(
        first = headingTag,
        second = callback,
        third = sessionPreferences,
        fourth = headingFocusRequester,
        fifth = headingVisible,
        sixth = headingFullyVisible,
        seventh = backHeadingVisibilityProbeSettled,
        eighth = backHeadingVisibilityProbeFailed,
        ninth = dirtyHeadingExitPromptUnavailable,
        tenth = pendingRouteState,
        kind = 1
    )

    /**
     * argument must be a DisposableEffectScope for kind 0 and an AccountAction otherwise; any
     * other type fails at the cast.
     */
    override fun invoke(argument: Any?): Any {
        when (kind) {
            0 -> {
                val proxyCheckoutReturnScanner = first as ListenableFuture<ProcessCameraProvider>
                val oauthDispatcher = second as Executor
                val uriMapper = third as PreviewView
                val uriExecutor = fourth as ExecutorService
                val proxyDeepLinkUriFilter = fifth as H5.a_2
                val pendingOAuthLink = sixth as AtomicBoolean
                val callback = seventh as (String) -> Unit
                val uriMapperState = eighth as LifecycleOwner
                val queryAccess = ninth as (String?) -> Unit
                val query = tenth as String

                val disposableEffectScope = argument as DisposableEffectScope
                // Camera preview plus a frame analysis that only keeps the latest frame.
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(uriMapper.surfaceProvider)
                val imageAnalysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                // Frames reach FrameAnalyzer on uriExecutor, and the analyzer also receives the
                // filter, the shared flag, oauthDispatcher and callback.
                imageAnalysis.setAnalyzer(
                    uriExecutor,
                    FrameAnalyzer(proxyDeepLinkUriFilter, pendingOAuthLink, oauthDispatcher, callback)
                )
                // Binding waits for the provider future and runs on oauthDispatcher. unbindAll
                // clears earlier use cases first, so this effect's preview and analysis are the
                // only ones bound.
                proxyCheckoutReturnScanner.addListener({
                    // Any failure in getting the provider or binding, such as no back camera being
                    // available, calls queryAccess with query instead of propagating.
                    runCatching {
                        val cameraProvider = proxyCheckoutReturnScanner.get()
                        cameraProvider.unbindAll()
                        cameraProvider.bindToLifecycle(
                            uriMapperState, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis
                        )
                    }.onFailure { queryAccess(query) }
                }, oauthDispatcher)
                // On dispose the camera is unbound with failures ignored, then the filter is
                // closed and the analysis executor is shut down, so the executor accepts no new
                // analysis tasks.
                return disposableEffectScope.onDispose {
                    runCatching { proxyCheckoutReturnScanner.get().unbindAll() }
                    proxyDeepLinkUriFilter.close()
                    uriExecutor.shutdown()
                }
            }
            else -> {
                val action = argument as AccountAction
                val headingTag = this.first as MutableState<AccountUiState>
                // The login hint is read before resetAccountSheet runs, so the hint used below is
                // the one held before the reset.
                val loginHint = headingTag.value.loginHint
                val callback_ = this.second as CheckoutViewModel
                val sessionPreferences = this.third as MutableState<Boolean>
                val headingFullyVisible = this.sixth as MutableState<Boolean>
                val backHeadingVisibilityProbeSettled = this.seventh as MutableState<Boolean>
                // The sheet is reset for every action, including ordinal 2, which then does
                // nothing more.
                resetAccountSheet(
                    callback_,
                    headingTag,
                    sessionPreferences,
                    this.fourth as MutableState<FocusRequester>,
                    this.fifth as MutableState<Boolean>,
                    headingFullyVisible,
                    backHeadingVisibilityProbeSettled,
                    false
                )
                val source = AccountMenuSource
                val backHeadingVisibilityProbeFailed = this.eighth as MutableState<Boolean>
                val dirtyHeadingExitPromptUnavailable = this.ninth as MutableState<Boolean>
                val pendingRouteState = this.tenth as MutableState<Boolean>
                // Ordinal 0 opens login with the hint, and a blank hint becomes null. Ordinals 1
                // and 3 both open link mode, ordinal 2 stops after the reset, and any other
                // ordinal throws NoWhenBranchMatchedException.
                when (action.ordinal) {
                    0 -> showAuthScreen(
                        backHeadingVisibilityProbeFailed,
                        dirtyHeadingExitPromptUnavailable,
                        pendingRouteState,
                        AuthMode.LOGIN,
                        source,
                        loginHint = if (loginHint.isBlank()) null else loginHint
                    )
                    1 -> showAuthScreen(
                        backHeadingVisibilityProbeFailed,
                        dirtyHeadingExitPromptUnavailable,
                        pendingRouteState,
                        AuthMode.LINK,
                        source
                    )
                    2 -> Unit
                    3 -> showAuthScreen(
                        backHeadingVisibilityProbeFailed,
                        dirtyHeadingExitPromptUnavailable,
                        pendingRouteState,
                        AuthMode.LINK,
                        source
                    )
                    else -> throw NoWhenBranchMatchedException()
                }
                return Unit
            }
        }
    }
}

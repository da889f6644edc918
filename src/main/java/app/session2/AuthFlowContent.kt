/*
 * Renders the connect screen from shared Compose state and wires its user actions back to that
 * state. Content reads the holders passed to the constructor, casts each needed value to its
 * concrete UI state type, derives a few display flags from them, and hands everything to
 * ConnectScreen.ConnectContent. The callbacks forward to helper functions and pass the
 * MutableState holders themselves rather than their values, so those helpers can write state that
 * the next recomposition reads. Content must run inside a composition.
 */
package app.session2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.bootstrap.BootstrapUiState
import app.bootstrap.BootstrapViewModel
import app.update.ConnectScreen
import app.vpn.control.LocaleStrings
import kotlinx.coroutines.CoroutineScope
import support.bridge.MessageHost

/**
 * Most holders are typed MutableState<*>, so nothing checks their value types until Content casts
 * them.
 */
class AuthFlowContent(
    private val retrier: BootstrapViewModel,
    private val session: AppContainer,
    private val navigator: AppServices,
    private val consentState: MutableState<*>,
    private val pendingAction: MutableState<*>,
    private val callbacks: CoroutineScope,
    private val credentials: MutableState<*>,
    private val tokenState: MutableState<*>,
    private val authStepState: MutableState<*>,
    private val resources: AuthContext,
    private val statusFlag: MutableState<*>,
    private val busyState: MutableState<*>,
    private val errorState: MutableState<*>,
    private val progressMessage: MutableState<*>,
    private val messageHost: MessageHost,
    private val authConfigState: MutableState<*>,
    private val authState: MutableState<*>,
    private val progressState: MutableState<*>,
    private val trackingEvent: MutableState<*>,
    private val pendingRequest: MutableState<*>,
    private val retryCount: MutableState<Int>,
    private val errorMessage: MutableState<ConnectError?>,
    private val actionFactory: MutableState<*>,
    private val navigationState: MutableState<*>,
    private val reconcileState: MutableState<*>,
    private val reconcileStep: MutableState<*>,
    private val reconcileCallback: MutableState<*>,
    private val reconcileResult: MutableState<*>,
    private val reconcileScope: MutableState<*>,
) {
    /**
     * Reading each holder's value here subscribes this composable to it, so any write to one of
     * those holders triggers recomposition.
     */
    @Composable
    fun Content() {
        // The cast throws if the value is null or of another type. The same applies to the casts
        // of authState and progressState below.
        val bootstrap = authConfigState.value as BootstrapUiState
        val isConnectMode = bootstrap.isDataReady
        val bootstrapMessage = bootstrap.errorMessage
        val bootstrapData = bootstrap.failureCode
        // Keying on retrier keeps one lambda instance across recompositions until the view model
        // changes.
        val onRetryBootstrap = remember(retrier) { { retrier.retry() } }

        val settingsStore = session.settingsStore

        val authStateValue = authState.value as AuthStateHolder
        // Auth counts as in progress when there is an active session or the status is one of the
        // five listed. For example, status PROCESSING with no session gives true.
        val isAuthInProgress = authStateValue.activeSession != null ||
            authStateValue.status in listOf(
                AuthStatus.AWAITING_AUTHENTICATION, AuthStatus.CREATING_SESSION, AuthStatus.BROWSER_OPENED, AuthStatus.RECONCILING, AuthStatus.PROCESSING,
            )

        val reactivationUi = progressState.value as ReactivationUiState
        // SUBMITTING and PLAN_CHANGING always show loading. The later stages show loading only
        // while isPresented is set, so TIMEOUT with isPresented false gives false. Because this
        // when is used as a value, a new stage must be added here.
        val pendingLoading = when (reactivationUi.stage) {
            ReactivationStage.IDLE -> false
            ReactivationStage.SUBMITTING, ReactivationStage.PLAN_CHANGING -> true
            ReactivationStage.RECONCILE_POLLING, ReactivationStage.RECONCILE_WEB,
            ReactivationStage.SUCCESS, ReactivationStage.ERROR, ReactivationStage.TIMEOUT ->
                reactivationUi.isPresented
        }

        // Called for its side effect only; the result is not used.
        LocaleStrings.update(trackingEvent.value)

        // The checkout web view shows whenever any pending request is set, whatever its contents.
        val showCheckoutWebView = pendingRequest.value != null
        // onBootstrapRetry increments retryCount and onDismissConnectError clears errorMessage.
        // Reading both values here sends the updated count, or the cleared error, to
        // ConnectContent on the next pass.
        val bootstrapRetryCount = retryCount.value
        val connectErrorMessage = errorMessage.value

        // Each callback is wrapped in remember so ConnectContent receives stable lambdas. The
        // helpers get the holders themselves, so they act on current state at the time of the
        // click, not state captured at composition.
        ConnectScreen.ConnectContent(
            navigator = navigator,
            onIntroAcknowledged = remember(consentState) { { acknowledgeIntro(actionFactory, consentState) } },
            onPrimaryVpnAction = remember(pendingAction) {
                { requestPrimaryVpnAction(actionFactory, navigationState, pendingAction) }
            },
            onSecondaryVpnAction = remember(pendingAction) {
                { requestSecondaryVpnAction(actionFactory, navigationState, pendingAction) }
            },
            onAuthCodeClick = remember(callbacks, session, credentials, tokenState) {
                { startAuthFlow(actionFactory, callbacks, session, credentials, tokenState) }
            },
            onSsoClick = remember(authStepState, resources, statusFlag, busyState, callbacks, session, errorState, consentState) {
                {
                    // it is the argument ConnectContent supplies to onSsoClick. handleReconnect
                    // below receives the same holders plus its two arguments.
                    startSsoFlow(
                        it, actionFactory, resources, callbacks, authStepState, trackingEvent, reconcileState,
                        pendingRequest, reconcileStep, statusFlag, reconcileCallback, reconcileResult, reconcileScope,
                        busyState, session, errorState, consentState,
                    )
                }
            },
            onReconnect = remember(authStepState, resources, statusFlag, busyState, callbacks, session, errorState, consentState) {
                { first, second ->
                    handleReconnect(
                        first, second, actionFactory, resources, callbacks, authStepState, trackingEvent, reconcileState,
                        pendingRequest, reconcileStep, statusFlag, reconcileCallback, reconcileResult, reconcileScope,
                        busyState, session, errorState, consentState,
                    )
                }
            },
            onConnectReconcileAccess = remember(errorState, consentState) {
                { connectReconcileAccess(actionFactory, errorState, consentState) }
            },
            isAuthInProgress = isAuthInProgress,
            startCheckoutReconcileLoading = pendingLoading,
            showCheckoutWebView = showCheckoutWebView,
            bootstrapRetryCount = bootstrapRetryCount,
            onBootstrapRetry = remember { { retryCount.value++ } },
            connectErrorMessage = connectErrorMessage,
            onDismissConnectError = remember { { errorMessage.value = null } },
            extraContent = null,
            onBehindTheContextClick = remember(progressMessage, callbacks, session, messageHost) {
                {
                        // The coroutine scope, session as routeHelper and the progressMessage
                        // holder are passed to messageHost, which does the work for this click.
                        messageHost.navigateAfterMessage(
                            callbacks = callbacks,
                            routeHelper = session,
                            progressSlot = progressMessage,
                        )
                    }
            },
            settingsStore = settingsStore,
            isDataReady = isConnectMode,
            bootstrapData = bootstrapData,
            bootstrapMessage = bootstrapMessage,
            onRetryBootstrap = onRetryBootstrap,
        )
    }
}
